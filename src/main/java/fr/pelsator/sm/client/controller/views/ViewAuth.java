/*
 * Authentication screen: it shows a title and a cancel button and treats each scan as a code
 * identifying a person. setScan tries the raw text, then keyboard-layout conversions, until a
 * person uuid is found. A match plays the success sound, stores the person in the session and
 * redirects forward; otherwise a recovery sound plays.
 */
package fr.pelsator.sm.client.controller.views;

import fr.pelsator.sm.client.common.AppDataStockManager;
import fr.pelsator.sm.client.common.AppDictionnary;
import fr.pelsator.sm.client.common.AppDispatch;
import fr.pelsator.sm.client.common.AppSession;
import fr.pelsator.sm.client.common.GlobalVarApp;
import fr.pelsator.sm.client.common.GlobalVarRessources;
import fr.pelsator.sm.client.common.SimpleAudioPlayer;
import fr.pelsator.sm.client.common.Tools;
import fr.pelsator.sm.client.ui.ComponentFrom;

import java.awt.Dimension;
import java.awt.Point;
import java.util.UUID;

public class ViewAuth extends ViewApp {
	private static final long serialVersionUID = 1L;

	public ViewAuth() {
		super();
		AppDispatch.setsViewName(GlobalVarApp.CONTROLLER_AUTH);
		
		m_jLTitle		= ComponentFrom.createTitle( AppDictionnary.getString("AUTH_TITLE") ,GlobalVarRessources.FONT_BNB_30 );
		
		// Cancel sends "action:RETURN#param:null", which ViewApp.actionPerformed parses.
		m_jBCancel = ComponentFrom.createButton(AppDictionnary.getString("ACTION_CANCEL"), GlobalVarRessources.IMAGE_CANCEL,GlobalVarRessources.COLOR_BG_BLUE,"action:RETURN#param:null",this);
		
		// Add children to main panel
		super.add(m_jLTitle);		
		super.add(m_jBCancel);
	}  

	
    public void change() {
        Dimension dimension = getSize();

        int iWidth = dimension.width;
        int iHeight = dimension.height;

        // Save the width and height of the display pane.
        if ((m_dWidthViewPanel != iWidth) || (m_dHeightViewPanel != iHeight)) {
                        
            m_dWidthViewPanel = iWidth;
            m_dHeightViewPanel = iHeight;

            m_jLTitle.setLocation(new Point(0,(m_dHeightViewPanel/5)*3));
            m_jLTitle.setSize( m_dWidthViewPanel, 125);
            
            m_jBCancel.setLocation(new Point(m_dWidthViewPanel - m_dWidthViewPanel/8 - 5,m_dHeightViewPanel/10*9 -5));
            m_jBCancel.setSize( m_dWidthViewPanel/8 - 5, GlobalVarRessources.HEIGHT_BUTTON);
           
            repaint();
        }
    }	


	public void setScan(String string) {
		
		System.out.println("Auth Scan :");
		System.out.println(" - SCAN :" + string);
		System.out.println(" - Azerty to Qwerty :" + Tools.azertyToQwerty(string));
		System.out.println(" - Qwerty to Azerty :" + Tools.qwertyToAzerty(string));
		System.out.println(" - Azerty to Qwerty LC :" + Tools.azertyToQwerty(string.toLowerCase()));
		System.out.println(" - Qwerty to Azerty LC :" + Tools.qwertyToAzerty(string.toLowerCase()));


		// Up to five lookups run, stopping at the first non-null uuid: raw text, azerty-to-qwerty,
		// qwerty-to-azerty, then both conversions of the lowercased text. This lets a code typed
		// under the other keyboard layout still match.
		UUID uuid = AppDataStockManager.getPersonUUID( string );
		
		if (null == uuid)
			uuid = AppDataStockManager.getPersonUUID( Tools.azertyToQwerty(string) );
		
		if (null == uuid)
			uuid = AppDataStockManager.getPersonUUID( Tools.qwertyToAzerty(string) );

		if (null == uuid)
			uuid = AppDataStockManager.getPersonUUID( Tools.azertyToQwerty(string.toLowerCase()) );

		if (null == uuid)
			uuid = AppDataStockManager.getPersonUUID( Tools.qwertyToAzerty(string.toLowerCase()) );
		
		
		if (null != uuid) {		
			SimpleAudioPlayer.start(GlobalVarRessources.PATH_SOUND_SUCCES);
			AppSession.setPerson(uuid);
			// Forward redirect with the literal param "null"; the controller leaves auth only if
			// the stored person resolves.
			AppDispatch.redirect(GlobalVarApp.ACTION_REDIRECT, "null");
		}else {
			// On failure the recovery sound plays between stopAwt and startAwt, and the session
			// person is left unchanged.
			AppDispatch.stopAwt();
			SimpleAudioPlayer.start(GlobalVarRessources.PATH_SOUND_RECOVERY);
			AppDispatch.startAwt();
		}
	}	

}
