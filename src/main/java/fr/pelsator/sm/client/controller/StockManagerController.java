/*
 * Builds the full-screen main window, stacks a shared background view under a transparent panel
 * that holds the current screen, and routes between screens. Key events from the whole application
 * are collected into a buffer. When the terminating key check matches, the buffer is handed to the
 * current screen's setScan as one scanned string. Screen changes go through redirect, which clears
 * that buffer and sends forward moves to before and backward moves to back. Both pick the next
 * screen from the one the request came from and pass it to setControllerProcess, which swaps it
 * into the panel on the event thread.
 */
package fr.pelsator.sm.client.controller;

import fr.fenvavio.com.stockmanager.SessionModel;
import fr.pelsator.sm.client.com.WsData;
import fr.pelsator.sm.client.common.AppConfiguration;
import fr.pelsator.sm.client.common.AppDataStockManager;
import fr.pelsator.sm.client.common.AppDictionnary;
import fr.pelsator.sm.client.common.AppDispatch;
import fr.pelsator.sm.client.common.AppSession;
import fr.pelsator.sm.client.common.AppUI;
import fr.pelsator.sm.client.common.GlobalVarApp;
import fr.pelsator.sm.client.common.GlobalVarRessources;
import fr.pelsator.sm.client.common.Tools;
import fr.pelsator.sm.client.controller.views.ViewApp;
import fr.pelsator.sm.client.controller.views.ViewAuth;
import fr.pelsator.sm.client.controller.views.ViewComment;
import fr.pelsator.sm.client.controller.views.ViewEquipement;
import fr.pelsator.sm.client.controller.views.ViewGoodBy;
import fr.pelsator.sm.client.controller.views.ViewHome;
import fr.pelsator.sm.client.controller.views.ViewReason;
import fr.pelsator.sm.client.ui.MainView;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/***
 * Classe de controle pour gérer les interactions entre les couches aplicatives 
 * 
 *
 */
public class StockManagerController extends JFrame {

	/**
	 * Holds the characters typed since the last flush; the key listener appends to it, and
	 * redirect clears it so a half-typed scan never reaches the next screen.
	 */
	private final StringBuilder stringBuffer = new StringBuilder();

	private static final long serialVersionUID = 1L;

	private final JPanel m_jPanelMain;
	private final MainView m_mainView;

	/**
	 * Current screen. The key listener passes each completed scan to it, so it must be set before
	 * any key arrives, which the constructor ensures by installing the home screen before
	 * addListener.
	 */
	private ViewApp view;
	private final AwtEventListener listener = new AwtEventListener();

	private final JLayeredPane m_jLayeredPane;
			
	public StockManagerController() {
		super();
		
		// evite qu'on ferme la fenetre via les boutons de la barre de titre 
		this.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);

		this.setTitle(AppDictionnary.getString("PROJECT_TITLE"));
		this.setIconImage(GlobalVarRessources.IMAGE_PELSATOR_BUFFER);
		
		AppUI.appInitializerUI();
		AppUI.appInitializerFontRessources();
		
		m_jPanelMain = new JPanel(new BorderLayout());
		m_mainView = new MainView();
		
		m_jLayeredPane = new JLayeredPane();
		
		this.setMinimumSize(new Dimension(1150, 700));

		// Sets the JVM-wide default locale, so it affects every later locale-dependent call, not
		// only this window.
		Locale.setDefault(Locale.FRENCH);
		m_jPanelMain.setBackground(GlobalVarRessources.COLOR_BG_APP_BLUE);
		// The panel is left transparent so the background view on the lower layer shows through
		// around the current screen.
		m_jPanelMain.setOpaque(false);
		m_jPanelMain.setMinimumSize( new Dimension(1150, 700));
		m_jPanelMain.setVisible(true);
		
		m_mainView .setMinimumSize( new Dimension(1150, 700));
		m_mainView.setVisible(true);
		
		m_jLayeredPane.setMinimumSize( new Dimension(1150, 700));
		m_jLayeredPane.setBackground(Color.red);		
		m_jLayeredPane.setOpaque(true);		
		// Higher layers paint on top: the background view sits on the default layer and the screen
		// panel on the drag layer above it.
		m_jLayeredPane.add(m_mainView, JLayeredPane.DEFAULT_LAYER);
		m_jLayeredPane.add(m_jPanelMain, JLayeredPane.DRAG_LAYER);
		
		// The layered pane has no layout manager here, so both children are resized by hand to the
		// pane's full size each time it changes.
		m_jLayeredPane.addComponentListener(new ComponentListener() {

			@Override
			public void componentResized(ComponentEvent e) {
			  	m_mainView.setSize(e.getComponent().getSize());
		    	m_mainView.validate();
		    	m_mainView.repaint();

		    	m_jPanelMain.setSize(e.getComponent().getSize());
		    	m_jPanelMain.validate();
		    	m_jPanelMain.repaint();				
			}

			@Override
			public void componentMoved(ComponentEvent e) {}

			@Override
			public void componentShown(ComponentEvent e) {}

			@Override
			public void componentHidden(ComponentEvent e) {}
		});
		
		// Installed before the frame is shown; validateWindow runs the swap at once when on the
		// event thread, otherwise it queues it.
		setControllerProcess(new ViewHome());

        getContentPane().setBackground(Color.black);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(m_jLayeredPane, BorderLayout.CENTER);

		// setUndecorated is only allowed while the frame is not displayable, so it must stay
		// before setVisible.
		this.setUndecorated(true);
		this.setBounds(GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds());
		this.setExtendedState(JFrame.MAXIMIZED_BOTH); 

		addListener();

    	// Always-on-top and the focus-regaining listener in addListener are both applied only when
    	// the debug setting equals "0".
    	if (AppConfiguration.isDebug().equals("0"))
			setAlwaysOnTop(true);
		
        setVisible(true);
        
        
		// The two strings are equal-length tables read position by position: the character at
		// index i of the first maps to the one at index i of the second, e.g. 'a' to 'q'. A
		// shorter second string would throw ArrayIndexOutOfBoundsException.
		String azerty = "azqwAZQW&é\"'(-è_çà)^$Mù,?;:!§1234567890";
		String qwerty = "qwazQWAZ1234567890-[]:'mM,./?!@#$%^&*()";
			
		int i = 0;
		for(char c : azerty.toCharArray()) {
			Tools.putMapping(Character.toString(c), Character.toString(qwerty.toCharArray()[i]));
			i++;
		}		
		
		
		// Registered last, once the window is built and visible; the views' dialogs use this
		// instance as their parent.
		AppDispatch.setStockManagerController(this);
	}

	
	/**
	 * The listener is installed at toolkit level, so it sees key events for every window of the
	 * application, not only this frame.
	 */
	public void addListener() {
		Toolkit.getDefaultToolkit().addAWTEventListener(listener, AWTEvent.KEY_EVENT_MASK);
		this.setFocusable(true);
		this.requestFocus();  	
		this.requestFocusInWindow();
		
    	if (AppConfiguration.isDebug().equals("0"))
		addWindowFocusListener(new WindowAdapter() {
			@Override
			public void windowLostFocus(WindowEvent e) {
		        // si la fenêtre perd le focus vers une autre Window appartenant à la mm appli (file chooser etc) on ignore
		        Window opposite = e.getOppositeWindow();
		        // A window owned by this frame, such as a chooser or dialog, taking focus is not
		        // treated as a switch to another application.
		        if (opposite != null && opposite.getOwner() == StockManagerController.this) {
		            return;
		        }

		        // evite de perdre le focus des fenetres modales
		        // sinon on écoute l'evenement pour gérer le cas : swith applications
		        SwingUtilities.invokeLater(() -> {
		            // Vérifie si une fenêtre possédée est en premier plan
		            for (Window owned : getOwnedWindows()) {
		                if (owned.isShowing())
		                    return;
		            }
		            toFront();
		            requestFocusInWindow();
		        });
		    }
		});
	}

	/**
	 * Removes only the toolkit key listener; the window focus listener added by addListener stays
	 * in place.
	 */
	public void removeListener() {
		Toolkit.getDefaultToolkit().removeAWTEventListener(listener);
	}

	/***
	 * @param sFrom
	 * @param sAction
	 * @param sParam
	 */
	public void redirect(String sFrom, String sAction, String sParam) {
        stringBuffer.setLength(0);
		// Only the redirect and return actions are routed by origin; any other action resets to
		// the home screen with the icon shown.
		switch(sAction) {
		case GlobalVarApp.ACTION_REDIRECT:
			before(sFrom,sParam);
			break;
		case GlobalVarApp.ACTION_RETURN:
			back(sFrom);
			break;
		default:
			m_mainView.setIconVisible(true);
			setControllerProcess(new ViewHome());
			break;				
		}
	}

	/***
	 * @param sFrom
	 */
	public void back(String sFrom) {		
		// From equipment, a deposit session goes home and any other type goes back to the reason
		// screen. From comment the flow returns to equipment. Auth, reason and unknown origins go
		// home.
		switch(sFrom) {
		case GlobalVarApp.CONTROLLER_EQUIPEMENT:
			if (AppSession.getType() == SessionModel.SessionType.deposit) {
				m_mainView.setIconVisible(true);
				setControllerProcess(new ViewHome());
			}else {
				m_mainView.setIconVisible(false);
				setControllerProcess(new ViewReason());
			}			
			break;
		case GlobalVarApp.CONTROLLER_COMMENT:
			m_mainView.setIconVisible(false);
			setControllerProcess(new ViewEquipement());
			break;
		case GlobalVarApp.CONTROLLER_AUTH:
		case GlobalVarApp.CONTROLLER_REASON:
		default:
			m_mainView.setIconVisible(true);
			setControllerProcess(new ViewHome());
			break;			
		}
	}

	/***
	 * @param sFrom
	 * @param sParam
	 */
	public void before(String sFrom, String sParam) {
		// The forward flow is keyed by the screen that asked: home, auth, reason, equipment,
		// comment, goodbye, then home again. Unknown origins reset to home.
		switch(sFrom) {
		case GlobalVarApp.CONTROLLER_HOME:
			// A new session starts here: sParam becomes its type, and the configured location is
			// stored before authentication.
			AppSession.initSession();
			AppSession.setSessionType( sParam);
			AppSession.getSessionModel().setLocation( AppConfiguration.getLocation());			
			
			m_mainView.setIconVisible(true);
			setControllerProcess(new ViewAuth());
			break;
		case GlobalVarApp.CONTROLLER_AUTH:
			m_mainView.setIconVisible(false);
			// Proceeds only if the person stored in the session resolves to a known record;
			// otherwise it returns to home.
			if (null!=AppDataStockManager.getPerson(AppSession.getSessionModel().getPerson()))
				setControllerProcess(new ViewReason());
			else {
				m_mainView.setIconVisible(true);
				setControllerProcess(new ViewHome());
			}
			break;
		case GlobalVarApp.CONTROLLER_REASON:
			AppSession.setEvents( sParam);
			m_mainView.setIconVisible(false);
			setControllerProcess(new ViewEquipement());
			break;
		case GlobalVarApp.CONTROLLER_EQUIPEMENT:
			m_mainView.setIconVisible(false);
			setControllerProcess(new ViewComment());
			break;
		case GlobalVarApp.CONTROLLER_COMMENT:
			// The session is posted first, then the comment under that session's uuid.
			WsData.postSession( AppSession.getSessionModel() );
			WsData.postMessage(AppSession.getSessionModel().getUuid(), AppSession.getCommentModel());
						
			m_mainView.setIconVisible(true);
			setControllerProcess(new ViewGoodBy());
			break;
		case GlobalVarApp.CONTROLLER_GOOD_BY:
		default:
			m_mainView.setIconVisible(true);
			setControllerProcess(new ViewHome());
			break;
		}
	}

	/***
	 * @param controllerProgress
	 */
	private void validateWindow(final ViewApp controllerProgress) {

	    // Replaces whatever screen the panel held; a null view leaves the panel empty.
	    final Runnable swap = () -> {
	    	m_jPanelMain.removeAll();
	        if (null != controllerProgress) {
	        	m_jPanelMain.add(controllerProgress, BorderLayout.CENTER);
	        	controllerProgress.setVisible(true);
	        }
	        m_jPanelMain.validate();
	        m_jPanelMain.repaint();
		};
		
		// Swing components must be changed on the event dispatch thread, so the swap runs inline
		// there and is queued otherwise.
		if (SwingUtilities.isEventDispatchThread()) {
			swap.run();
		} else {
			SwingUtilities.invokeLater(swap);
		}
	}


	/**
	 * @param controllerProcess
	 */
	private void setControllerProcess(final ViewApp controllerProcess) {
		// view is assigned before the swap, so scans go to the new screen even while the panel
		// update is still queued.
		view = controllerProcess;
		validateWindow(view);
	}
	
	private class AwtEventListener implements AWTEventListener {

		@Override
		public void eventDispatched(AWTEvent event) {
	        
	        if (event instanceof KeyEvent) {
	            KeyEvent key = (KeyEvent) event;
	            int code = key.getKeyCode();
	            // Logs every key event to standard output; any event that is not KEY_PRESSED,
	            // including KEY_TYPED, is labelled "Release".
	            System.out.println("Key " +  (key.getID()==KeyEvent.KEY_PRESSED?"Pressed":"Release") + " Code " + key.getKeyCode() + " : " + (char)key.getKeyCode());
	            
	            // Only presses that yield a character count, so modifier keys (CHAR_UNDEFINED) and
	            // the Windows key never enter the buffer.
	            if (key.getID() == KeyEvent.KEY_PRESSED && code != KeyEvent.VK_WINDOWS && key.getKeyChar() != KeyEvent.CHAR_UNDEFINED) {
	                if (code == KeyEvent.VK_ENTER || code == KeyEvent.VK_DOWN) {
	                    // Example: key chars 'a', 'b', '1' then Enter send "ab1" to the current
	                    // screen and empty the buffer; Enter on an empty buffer sends nothing.
	                    String value = stringBuffer.toString();
	                    stringBuffer.setLength(0);
	                    
	                    if (value.length()>0 ) {
							// The fixed exit string ends the process with status -1 instead of
							// reaching the screen.
							if(value.equals("exit_code_placeholder"))
								System.exit(-1);
							
		                    view.setScan(value);
	                    }	                    
	                }else {
	                	stringBuffer.append(key.getKeyChar());
	                }
	            }
	        }
		}
		
	}	
}
