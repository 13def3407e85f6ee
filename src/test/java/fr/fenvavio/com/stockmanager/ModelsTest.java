/*
 * Checks the stockmanager models and the Zimbra config model through their public behaviour: the
 * French labels and icons of their enums, the "dd/MM/yyyy - HH:mm" date strings, and XStream
 * reading and writing. One test reads an event from an events map, attaches it to a session and
 * round-trips the session through XStream. Another sets the Zimbra view scope, checks the day
 * window it gives, then writes the annotated model to XML.
 */
package fr.fenvavio.com.stockmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import fr.fenvavio.com.nds.configModels.zimbra.ZimbraNCModel;
import fr.fenvavio.com.nds.configModels.zimbra.ZimbraTagNCModel;

import java.time.ZoneId;
import java.time.ZonedDateTime;

import org.junit.jupiter.api.Test;

class ModelsTest
{
	@Test
	void enumsGiveTheirFrenchNamesAndIcons()
	{
		assertEquals("Véhicule", EquipmentModel.EquipmentType.vehicle.getName());
		assertEquals("fa fa-car", EquipmentModel.EquipmentType.vehicle.getIcon());
		assertEquals("Inconnu", EquipmentModel.EquipmentStatus.unknown.getName());
		assertEquals("fa fa-eye-slash", PersonModel.PersonStatus.inactive.getIcon());
		assertEquals("Retour matériel", SessionModel.SessionType.deposit.getName());
		assertEquals("fa fa-upload", SessionModel.SessionType.removal.getIcon());
		assertEquals("Résolu", CommentModel.CommentType.resolved.getName());
	}

	@Test
	void datesReadDayMonthYearHourMinute()
	{
		// 09:07:42 prints as "09:07", so seconds are dropped; 14 hours later is 23:07 on the same
		// day.
		final ZonedDateTime date = ZonedDateTime.of(2026, 3, 5, 9, 7, 42, 0, ZoneId.of("Europe/Paris"));
		final SessionModel session = new SessionModel();
		session.setStart(date);
		session.setEnd(date.plusHours(14));
		final CommentModel comment = new CommentModel();
		comment.setDatetime(date);
		assertEquals("05/03/2026 - 09:07", session.getStartString());
		assertEquals("05/03/2026 - 23:07", session.getEndString());
		assertEquals("05/03/2026 - 09:07", comment.getDateString());
	}

	@Test
	void sessionCarriesItsEventThroughXStream()
	{
		final XStream xstream = new XStream(new DomDriver());
		// XStream refuses to build types it was not allowed to, so every class under this package
		// root is allowed.
		xstream.allowTypesByWildcard(new String[] { "fr.fenvavio.com.**" });
		final String events = "<concurrent-hash-map><entry><uuid>e0000000-0000-4000-8000-000000000001</uuid><fr.fenvavio.com.stockmanager.EventModel>"
				+ "<uuid>e0000000-0000-4000-8000-000000000001</uuid><date>2026-12-19T14:00:00+01:00[Europe/Paris]</date><location>Bordeaux</location>"
				+ "<epreuve>Demi-finale</epreuve><specialite>Escrime</specialite></fr.fenvavio.com.stockmanager.EventModel></entry></concurrent-hash-map>";
		// The events XML has the shape of a concurrent hash map of uuid to event; its one value is
		// taken.
		final EventModel event = ((java.util.Map<?, EventModel>) xstream.fromXML(events)).values().iterator().next();
		final SessionModel session = new SessionModel();
		session.setEvent(event);
		// Written and read back, so the event must survive inside the session XML.
		final EventModel back = ((SessionModel) xstream.fromXML(xstream.toXML(session))).getEvent();
		assertEquals(event.getUuid(), back.getUuid());
		// The zone is compared as well, so the time must come back with the same zone id.
		assertEquals(ZonedDateTime.of(2026, 12, 19, 14, 0, 0, 0, ZoneId.of("Europe/Paris")), back.getDate());
		assertEquals("Bordeaux", back.getLocation());
		assertEquals("Demi-finale", back.getEpreuve());
		assertEquals("Escrime", back.getSpecialite());
	}

	@Test
	void zimbraScopeSetsTheDayWindowAndXStreamWritesItUnderItsName()
	{
		final ZimbraNCModel model = new ZimbraNCModel();
		model.setScope(ZimbraNCModel.ZimbraViewScope.week);
		// Week scope gives 1 day before and 7 after; custom then gives 2 days after.
		assertEquals(1, model.getNumberOfDayBefore());
		assertEquals(7, model.getNumberOfDayAfter());
		model.setScope(ZimbraNCModel.ZimbraViewScope.custom);
		assertEquals(2, model.getNumberOfDayAfter());
		model.getTags().put("sport", new ZimbraTagNCModel());

		final XStream xstream = new XStream(new DomDriver());
		// Processing the annotations makes the root element "ZimbraNCModel" instead of the full
		// class name.
		xstream.processAnnotations(ZimbraNCModel.class);
		final String xml = xstream.toXML(model);
		assertTrue(xml.startsWith("<ZimbraNCModel>"), xml);
		assertTrue(xml.contains("<string>sport</string>"), xml);
		assertTrue(xml.contains("<scope>custom</scope>"), xml);
	}
}
