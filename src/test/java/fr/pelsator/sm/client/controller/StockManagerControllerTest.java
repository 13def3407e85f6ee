/*
 * Builds the kiosk frame on the event thread from cache files in a temp home (sample persons and
 * equipment, and four events dated from the run time), then drives it as a user would. Scans are
 * sent as key events to the frame, buttons are found by action command in its layered pane and
 * clicked, and progress is read from the dispatcher's view name and the session state. Every test
 * begins at HOME through backHome, and sounds are checked through a private static field of the
 * audio player.
 */
package fr.pelsator.sm.client.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;

import fr.fenvavio.com.stockmanager.SessionModel;
import fr.pelsator.sm.client.com.WsData;
import fr.pelsator.sm.client.common.AppDispatch;
import fr.pelsator.sm.client.common.AppSession;
import fr.pelsator.sm.client.common.GlobalVarApp;
import fr.pelsator.sm.client.common.SimpleAudioPlayer;
import fr.pelsator.sm.client.ui.MainView;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The kiosk as its main builds it, on the caches of its working directory, driven by scans (key
 * events) and button clicks. Persons and equipment are the stand-in server's sample data.
 */
class StockManagerControllerTest
{
	private static final String	CAMERA		= "0a1b2c3d-0000-4000-8000-000000000001";
	private static final String	RECORDER	= "0a1b2c3d-0000-4000-8000-000000000002";
	private static final String	VEHICLE		= "0a1b2c3d-0000-4000-8000-000000000003";
	private static final String	ALICE		= "7d6f3c1e-2a4b-4c8d-9e0f-1a2b3c4d5e01";
	/**
	 * Event uuids named by their date against the run time; the dates are written at startup.
	 */
	private static final String	IN_2_DAYS	= "e0000000-0000-4000-8000-000000000001";
	private static final String	IN_20_DAYS	= "e0000000-0000-4000-8000-000000000002";
	private static final String	AGO_5_DAYS	= "e0000000-0000-4000-8000-000000000003";
	private static final String	AGO_12_DAYS	= "e0000000-0000-4000-8000-000000000004";

	private static Path						home;
	private static StockManagerController	controller;

	private static String event(final String uuid, final ZonedDateTime date, final String location)
	{
		return "<entry><uuid>" + uuid + "</uuid><fr.fenvavio.com.stockmanager.EventModel><uuid>" + uuid + "</uuid><date>" + date
				+ "</date><location>" + location + "</location><epreuve>Finale</epreuve><specialite>Judo</specialite></fr.fenvavio.com.stockmanager.EventModel></entry>";
	}

	@BeforeAll
	static void startKiosk() throws Exception
	{
		home = Files.createTempDirectory("kiosk");
		GlobalVarApp.USER_HOME = home.toString();
		Files.copy(Path.of("stubs/data/persons.xml"), home.resolve(".persons.xml"));
		Files.copy(Path.of("stubs/data/equipments.xml"), home.resolve(".equipment.xml"));
		final ZonedDateTime now = ZonedDateTime.now();
		// Events 2 and 20 days ahead and 5 and 12 days back, so the reason screens can be checked
		// against each.
		Files.writeString(home.resolve(".events.xml"), "<concurrent-hash-map>" + event(IN_2_DAYS, now.plusDays(2), "Lyon")
				+ event(IN_20_DAYS, now.plusDays(20), "Lille") + event(AGO_5_DAYS, now.minusDays(5), "Nantes")
				+ event(AGO_12_DAYS, now.minusDays(12), "Brest") + "</concurrent-hash-map>");
		// The caches are loaded before the frame is built.
		WsData.loadFileEquipement();
		WsData.loadFilePerson();
		WsData.loadFileEvent();
		// Swing components are built on the event thread.
		SwingUtilities.invokeAndWait(() -> controller = new StockManagerController());
	}

	@BeforeEach
	void backHome() throws Exception
	{
		// GOOD_BY returns to HOME by itself, so a test that ended there is waited out before the
		// redirect.
		waitFor(() -> AppDispatch.getStockManagerController() != null && !AppDispatch.getsViewName().equals("GOOD_BY"));
		// A redirect with empty arguments leads to HOME, which the next wait checks.
		SwingUtilities.invokeAndWait(() -> AppDispatch.redirect("", ""));
		waitFor(() -> "HOME".equals(AppDispatch.getsViewName()));
	}

	// ---------------------------------------------------------------- helpers

	private static void waitFor(final java.util.function.BooleanSupplier condition) throws Exception
	{
		// Checks every 50 ms and fails after 10 seconds.
		final long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean())
		{
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(50);
		}
		// An empty invokeAndWait lets all queued Swing events finish before the test reads the
		// screen.
		SwingUtilities.invokeAndWait(() -> {});
	}

	/**
	 * Keys then Enter, as a scanner types them; a modal dialog opened by the scan stays open.
	 */
	private static void scan(final String code) throws Exception
	{
		// invokeLater, so a modal dialog opened by the scan does not block the test thread.
		SwingUtilities.invokeLater(() -> {
			for (final char c : code.toCharArray())
				controller.dispatchEvent(new KeyEvent(controller, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.getExtendedKeyCodeForChar(c), c));
			controller.dispatchEvent(new KeyEvent(controller, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
		});
		// Returns once the queued keys are handled; a modal dialog keeps handling events, so this
		// also returns while one is open.
		SwingUtilities.invokeAndWait(() -> {});
	}

	/**
	 * Depth-first walk of the whole component tree, matching containers as well as their children.
	 */
	private static <T extends Component> List<T> find(final Container root, final Class<T> type, final Predicate<T> filter)
	{
		final List<T> found = new ArrayList<>();
		for (final Component c : root.getComponents())
		{
			if (type.isInstance(c) && filter.test(type.cast(c)))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(find((Container) c, type, filter));
		}
		return found;
	}

	private static List<AbstractButton> buttons(final String command)
	{
		return find(controller.getLayeredPane(), AbstractButton.class, b -> command.equals(b.getActionCommand()));
	}

	private static void click(final String command, final String nextView) throws Exception
	{
		// The first matching button is clicked on the event thread, then the wait runs until the
		// given view shows.
		SwingUtilities.invokeAndWait(() -> buttons(command).get(0).doClick());
		waitFor(() -> nextView.equals(AppDispatch.getsViewName()));
	}

	/**
	 * Types the text into the open dialog and presses OK; gives the text the field held before.
	 */
	private static String answerDialog(final String text) throws Exception
	{
		// One-element arrays let the lambdas hand back the dialog and the old text.
		final String[] before = new String[1];
		final JDialog[] dialog = new JDialog[1];
		waitFor(() -> {
			// Takes a showing JDialog among all windows; the wait repeats until one appears.
			for (final Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					dialog[0] = (JDialog) w;
			return dialog[0] != null;
		});
		SwingUtilities.invokeAndWait(() -> {
			final JTextComponent field = find(dialog[0].getContentPane(), JTextComponent.class, t -> true).get(0);
			before[0] = field.getText();
			field.setText(text);
			// Setting OK as the option pane's value closes the dialog as if OK were pressed.
			find(dialog[0].getContentPane(), JOptionPane.class, p -> true).get(0).setValue(JOptionPane.OK_OPTION);
		});
		waitFor(() -> !dialog[0].isShowing());
		return before[0];
	}

	/**
	 * The delete or comment button of a row, a 40 pixel square at its left or right.
	 */
	private static AbstractButton rowButton(final String uuid, final String listener)
	{
		// A row's buttons all carry the item uuid as command; the 40 pixel width and the
		// listener's class name, "Message" or "Delete", tell the two apart.
		return buttons(uuid).stream().filter(b -> b.getWidth() >= 40 && b.getActionListeners()[0].getClass().getSimpleName().equals(listener)).findFirst().get();
	}

	private static String lastSound()
	{
		try
		{
			// The player keeps the last file name in a private static field, read here by
			// reflection.
			final Field field = SimpleAudioPlayer.class.getDeclaredField("strFilename");
			field.setAccessible(true);
			return (String) field.get(null);
		}
		catch (final ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static void resetSound()
	{
		// Used before a scan so the wait for an error sound is not met by one played earlier.
		SimpleAudioPlayer.start(null);
	}

	private static void toEquipmentView(final String type) throws Exception
	{
		// Chooses the session type, badges in as the person with card 10001, then picks the
		// "other" reason to reach the equipment view.
		click("action:REDIRECT#param:" + type, "AUTH");
		scan("10001");
		waitFor(() -> "REASON".equals(AppDispatch.getsViewName()));
		click("action:REDIRECT#param:other", "EQUIPEMENT");
	}

	// ---------------------------------------------------------------- jobs

	@Test
	void startShowsHomeFullScreenOnTopWithTheBackgroundView()
	{
		assertTrue(controller.isUndecorated());
		assertTrue(controller.isAlwaysOnTop());
		// Full screen means the frame fills the screen's usable bounds.
		assertEquals(GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds(), controller.getBounds());
		assertTrue(UIManager.getLookAndFeel() instanceof PlasticXPLookAndFeel);
		assertEquals(1, find(controller.getLayeredPane(), MainView.class, v -> JLayeredPane.getLayer(v) == JLayeredPane.DEFAULT_LAYER).size());
		assertEquals(1, buttons("action:REDIRECT#param:removal").size());
		assertEquals(1, buttons("action:REDIRECT#param:deposit").size());
	}

	@Test
	void badgeUnderTheOtherLayoutFindsThePersonAndUnknownCardStays() throws Exception
	{
		click("action:REDIRECT#param:removal", "AUTH");
		resetSound();
		// An unknown card plays the error sound and leaves the kiosk on AUTH.
		scan("123456");
		waitFor(() -> "/sound/error2.wav".equals(lastSound()));
		assertEquals("AUTH", AppDispatch.getsViewName());
		// "10001" typed under the other layout
		scan("&ààà&");
		waitFor(() -> "REASON".equals(AppDispatch.getsViewName()));
		// Card 10001 belongs to ALICE, who becomes the session's person.
		assertEquals(UUID.fromString(ALICE), AppSession.getSessionModel().getPerson());
		assertEquals(SessionModel.SessionType.removal, AppSession.getType());
		click("action:RETURN#param:null", "HOME");
	}

	@Test
	void reasonListsTheEventsOfItsWindowAndSetsTheChosenOne() throws Exception
	{
		click("action:REDIRECT#param:removal", "AUTH");
		scan("10001");
		waitFor(() -> "REASON".equals(AppDispatch.getsViewName()));
		// For a removal only the event 2 days ahead is listed, not the one 20 days ahead nor a
		// past one.
		assertEquals(1, buttons("action:REDIRECT#param:" + IN_2_DAYS).size());
		assertTrue(buttons("action:REDIRECT#param:" + IN_20_DAYS).isEmpty());
		assertTrue(buttons("action:REDIRECT#param:" + AGO_5_DAYS).isEmpty());
		click("action:REDIRECT#param:" + IN_2_DAYS, "EQUIPEMENT");
		assertEquals(IN_2_DAYS, AppSession.getSessionModel().getEvent().getUuid().toString());
		click("action:RETURN#param:null", "REASON");
		click("action:RETURN#param:null", "HOME");

		click("action:REDIRECT#param:deposit", "AUTH");
		scan("10001");
		waitFor(() -> "REASON".equals(AppDispatch.getsViewName()));
		// For a deposit only the event 5 days back is listed, not a future one nor the one 12 days
		// back.
		assertEquals(1, buttons("action:REDIRECT#param:" + AGO_5_DAYS).size());
		assertTrue(buttons("action:REDIRECT#param:" + IN_2_DAYS).isEmpty());
		assertTrue(buttons("action:REDIRECT#param:" + AGO_12_DAYS).isEmpty());
		click("action:REDIRECT#param:other", "EQUIPEMENT");
		// The "other" reason leaves the session without an event.
		assertNull(AppSession.getSessionModel().getEvent());
		// a deposit goes back Home
		click("action:RETURN#param:null", "HOME");
	}

	@Test
	void equipmentScansAddRowsRefuseDuplicatesAndAskVehicleKm() throws Exception
	{
		toEquipmentView("removal");
		// The validate button stays hidden while no item is scanned.
		assertFalse(buttons("action:REDIRECT#param:null").get(0).isVisible());
		resetSound();
		// A code that is not an equipment uuid plays the error sound.
		scan("not-an-equipment");
		waitFor(() -> "/sound/error2.wav".equals(lastSound()));

		scan(CAMERA);
		scan(RECORDER);
		assertEquals(2, AppSession.getEquipements().size());
		assertTrue(buttons("action:REDIRECT#param:null").get(0).isVisible());
		resetSound();
		// A second scan of the camera plays the error sound and adds no row.
		scan(CAMERA);
		waitFor(() -> "/sound/error2.wav".equals(lastSound()));
		assertEquals(2, AppSession.getEquipements().size());

		// A vehicle scan opens the km dialog; the answer becomes the vehicle's extracomment.
		scan(VEHICLE);
		answerDialog("1234");
		assertEquals("1234", AppSession.getCommentModel().get(VEHICLE).getExtracomment());
		assertEquals(3, AppSession.getEquipements().size());

		// the comment button of a row opens the comment dialog of that item
		SwingUtilities.invokeLater(() -> rowButton(CAMERA, "Message").doClick());
		answerDialog("lens cap missing");
		assertEquals("lens cap missing", AppSession.getMessageModel(CAMERA));

		// Delete opens no dialog, so invokeAndWait can wait for it.
		SwingUtilities.invokeAndWait(() -> rowButton(RECORDER, "Delete").doClick());
		assertFalse(AppSession.getEquipements().containsValue(UUID.fromString(RECORDER)));
		assertTrue(buttons(RECORDER).isEmpty());

		// a vehicle with a comment, removed and scanned again, shows its saved km in the km dialog
		SwingUtilities.invokeLater(() -> rowButton(VEHICLE, "Message").doClick());
		answerDialog("dented door");
		SwingUtilities.invokeAndWait(() -> rowButton(VEHICLE, "Delete").doClick());
		scan(VEHICLE);
		// The km dialog opens filled with the saved 1234, and the new 1300 replaces it while the
		// comment stays.
		assertEquals("1234", answerDialog("1300"));
		assertEquals("1300", AppSession.getCommentModel().get(VEHICLE).getExtracomment());
		assertEquals("dented door", AppSession.getMessageModel(VEHICLE));
		click("action:RETURN#param:null", "REASON");
	}

	@Test
	void validationWritesSessionAndCommentsThenGoodByGoesHome() throws Exception
	{
		toEquipmentView("deposit");
		scan(CAMERA);
		scan(VEHICLE);
		answerDialog("5000");
		click("action:REDIRECT#param:null", "COMMENT");
		// Two item buttons whose command is 36 characters long, the length of a uuid, one for each
		// scanned item.
		assertEquals(2, find(controller.getLayeredPane(), AbstractButton.class, b -> b.getActionCommand().length() == 36).size());

		final JTextComponent area = find(controller.getLayeredPane(), JTextComponent.class, t -> t.isShowing()).get(0);
		SwingUtilities.invokeAndWait(() -> {
			area.setText("all fine");
			// setText alone fires no key event, so a key release is sent after it.
			area.dispatchEvent(new KeyEvent(area, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_E, 'e'));
		});
		// Going back and returning keeps the typed comment, as the file checks below show.
		click("action:RETURN#param:null", "EQUIPEMENT");
		click("action:REDIRECT#param:null", "COMMENT");
		final String uuid = AppSession.getSessionModel().getUuid().toString();
		click("action:REDIRECT#param:null", "GOOD_BY");

		// Validation wrote the pending session and comment files, named by the session uuid.
		final String session = Files.readString(home.resolve("Session/." + uuid + ".xml"));
		assertTrue(session.contains("<person>" + ALICE + "</person>"), session);
		assertTrue(session.contains("<comment>all fine</comment>"));
		assertTrue(session.contains("<type>deposit</type>"));
		assertTrue(session.contains(CAMERA) && session.contains(VEHICLE));
		final String comments = Files.readString(home.resolve("Comment/." + uuid + ".xml"));
		assertTrue(comments.contains("<string>" + VEHICLE + "</string>"), comments);
		assertTrue(comments.contains("<extracomment>5000</extracomment>"));
		assertTrue(comments.contains("<uuidSession>" + uuid + "</uuidSession>"));

		// The goodbye screen shows the person's name.
		assertNotNull(find(controller.getLayeredPane(), javax.swing.JLabel.class, l -> l.getText() != null && l.getText().contains("alice martin")).get(0));
		// The goodbye screen returns to HOME by itself.
		waitFor(() -> "HOME".equals(AppDispatch.getsViewName()));
	}
}
