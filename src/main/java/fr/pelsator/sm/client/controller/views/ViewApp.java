/*
 * Base component for every screen. It uses absolute positioning with no layout manager and a
 * resize hook that calls change, so subclasses can recompute their positions. Its setScan does
 * nothing, and screens override it to receive scanned text. Button clicks arrive as
 * "action:...#param:..." commands, which are parsed on one background thread and dispatched back
 * on the event thread. Two modal dialogs edit session text by key, bracketed by stopAwt and
 * startAwt.
 */
package fr.pelsator.sm.client.controller.views;

import fr.pelsator.sm.client.common.AppDictionnary;
import fr.pelsator.sm.client.common.AppDispatch;
import fr.pelsator.sm.client.common.AppSession;
import fr.pelsator.sm.client.common.GlobalVarApp;
import fr.pelsator.sm.client.common.GlobalVarRessources;
import fr.pelsator.sm.client.common.SimpleAudioPlayer;
import fr.pelsator.sm.client.ui.JTextInteger;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;

public class ViewApp extends JComponent implements ActionListener, ComponentListener{
	private static final long serialVersionUID = -1555587598867552032L;

	/**
	 * One static thread is shared by all screens, so button commands from any view run one after
	 * another in click order.
	 */
	private static ExecutorService executor = Executors.newSingleThreadExecutor();


	JLabel m_jLTitle;
    JButton m_jBValidate;
	JButton m_jBCancel;
	
	// Save width, height used for layout
	protected int m_dWidthViewPanel;
	/**
	 * Subclasses compare these with the current size, so change only lays out again when the size
	 * actually differs.
	 */
	protected int m_dHeightViewPanel;
	/**
	 * Preferred size of both the text dialog panel and its scroll pane.
	 */
	private Dimension dimensionDialogueBox = new Dimension(300, 250);
	private static Dimension dimensionDialogueBoxKm = new Dimension(300, 25);
	
	public ViewApp(){		
		super.addComponentListener(this);
		super.setLayout(null);				//Layout manualy 
		super.setOpaque(false);
	}

	  /*
	   * Parses the button command, plays the validation sound unless it is a
	   * return, then dispatches the redirect on the event thread
	   */
	  public void actionPerformed(final ActionEvent e) {
		  executor.execute(() -> {				 
			  final String sCommand = e.getActionCommand();
			  // Example: "action:RETURN#param:null" splits into "action:RETURN" and "param:null",
			  // giving action "RETURN" and param "null". A command lacking '#' or ':' throws
			  // ArrayIndexOutOfBoundsException inside the task, and nothing is dispatched.
			  String[] parts = sCommand.split("#");	//action:" + sAction + "#" + "param:" + sParam
			  String[] actions = parts[0].split(":"); 
			  String[] params = parts[1].split(":"); 
	
			  if (!GlobalVarApp.ACTION_RETURN.equals(actions[1]))
				  SimpleAudioPlayer.start(GlobalVarRessources.PATH_SOUND_SUCCES);
			  
			  SwingUtilities.invokeLater(() -> AppDispatch.redirect(actions[1],params[1]));
		  });
	  }
	  
	  
	  
	private void getDialogueBox(String key) {
    	// stopAwt and startAwt bracket the modal dialog; showConfirmDialog blocks until the dialog
    	// closes, so startAwt only runs afterwards.
    	AppDispatch.stopAwt();
        
		SpringLayout layout = new SpringLayout();
		JPanel panel = new JPanel(layout);		
		panel.setPreferredSize(dimensionDialogueBox);
		panel.setOpaque(false);
		panel.setBorder(BorderFactory.createEmptyBorder());
		
		// Empty label used only as the anchor for the SpringLayout constraint that places the
		// scroll pane below it.
		JLabel lbl = new JLabel("");
		panel.add(lbl);
		
		JTextArea txt = new JTextArea();
		txt.setFont(GlobalVarRessources.FONT_CB_14);
		txt.setText(AppSession.getMessageModel(key));
		JScrollPane scrollPane = new JScrollPane(txt,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		scrollPane.setPreferredSize(dimensionDialogueBox);
		scrollPane.revalidate();
		
		panel.add(scrollPane);
		
		layout.putConstraint(SpringLayout.NORTH, scrollPane, 0, SpringLayout.SOUTH, lbl);
		int result = JOptionPane.showConfirmDialog(AppDispatch.getStockManagerController(), panel, AppDictionnary.getString("LEGEND_COMMENT_2"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		
		// Only OK stores the edited text under key; Cancel or closing the dialog leaves the
		// message unchanged.
		if(result == JOptionPane.OK_OPTION) {
			AppSession.setMessageModel(key, txt.getText());
		}
		
		AppDispatch.startAwt();
	}
	
	
	/**
	 * Same as getDialogueBox but with an integer-only field. It is prefilled from the extra
	 * comment, where OK stores it, under the same key.
	 */
	static void getDialogueBoxKm(String key) {
		
		AppDispatch.stopAwt();
		  
		   SpringLayout layout = new SpringLayout();
		   JPanel panel = new JPanel(layout);		
		   panel.setPreferredSize(dimensionDialogueBoxKm);
		   panel.setOpaque(false);
		   panel.setBorder(BorderFactory.createEmptyBorder());
			
		   JLabel lbl = new JLabel("");
		   panel.add(lbl);
		   
		   JTextInteger txt = new JTextInteger();
		   txt.setText(AppSession.getExtraComment(key));
		   txt.setFont(GlobalVarRessources.FONT_CB_14);
		   
		   JScrollPane scrollPane = new JScrollPane(txt,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		   scrollPane.setBorder(BorderFactory.createEmptyBorder());
		   scrollPane.setPreferredSize(dimensionDialogueBoxKm);
		   scrollPane.revalidate();
		   
		   panel.add(scrollPane);
		   
		   layout.putConstraint(SpringLayout.NORTH, scrollPane, 0, SpringLayout.SOUTH, lbl);
		   int result = JOptionPane.showConfirmDialog(AppDispatch.getStockManagerController(), panel, AppDictionnary.getString("LEGEND_KM"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		   
		   if(result == JOptionPane.OK_OPTION) {
			   AppSession.setExtraComment(key, txt.getText());
		   }
		
		AppDispatch.startAwt();
	}
	  
	/**
	 * The button's action command is used as the message key, so each button edits its own
	 * message.
	 */
	class Message implements ActionListener{
	    public void actionPerformed(ActionEvent evt){
	    	String key = evt.getActionCommand();
	    	getDialogueBox(key);
	    }
	}
	  
	@Override
	public void componentResized(ComponentEvent e) {
		// Every resize calls change, where subclasses put their manual layout.
		change();
	}

	@Override
	public void componentMoved(ComponentEvent e) {
	}
	@Override
	public void componentShown(ComponentEvent e) {
	}
	@Override
	public void componentHidden(ComponentEvent e) {
	}	
	/**
	 * Does nothing by default, for screens without a layout of their own.
	 */
	public void change() {
		
	}

	/**
	 * Receives each completed scan from the controller's key listener; screens that do not
	 * override it ignore scans.
	 */
	public void setScan(String string) {
		
	}
	  
}
