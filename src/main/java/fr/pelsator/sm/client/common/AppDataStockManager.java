/*
 * Caches equipment, people and events received by the client, keyed by UUID. Whole maps are
 * swapped in by the setters and read by lookups, several of which scan the maps linearly to match
 * a string. Events are regrouped into a TreeMap sorted by date, each date holding its events by
 * UUID, and only events from the last two weeks are kept.
 */
package fr.pelsator.sm.client.common;

import fr.fenvavio.com.stockmanager.EquipmentModel;
import fr.fenvavio.com.stockmanager.EventModel;
import fr.fenvavio.com.stockmanager.PersonModel;

import java.time.ZonedDateTime;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class AppDataStockManager
{
	/**
	 * volatile makes a map swapped in by a setter visible to other threads reading these fields.
	 */
	private static volatile ConcurrentHashMap<UUID, EquipmentModel>		equipmentModel		= new ConcurrentHashMap<>();
	private static volatile ConcurrentHashMap<UUID, PersonModel>		personModel			= new ConcurrentHashMap<>();
	private static volatile TreeMap<ZonedDateTime, TreeMap<UUID, EventModel>>	events				= new TreeMap<>();

	private AppDataStockManager()
	{
		throw new IllegalStateException("Utility class");
	}

	/**
	 * A null argument is ignored and the previous map kept; any other map is stored as given, and
	 * later changes to it show through here.
	 */
	public static void setEquipmentModel(final ConcurrentHashMap<UUID, EquipmentModel> equipmentModel)
	{
		if ( equipmentModel != null )
			AppDataStockManager.equipmentModel = equipmentModel;
	}

	public static void setPersonModel(final ConcurrentHashMap<UUID, PersonModel> personModel)
	{
		if ( personModel != null )
			AppDataStockManager.personModel = personModel;
	}

	/**
	 * Keeps only events dated strictly after now minus two weeks: one dated ten days ago is kept,
	 * one from fifteen days ago or with no date is dropped. Events sharing an exact timestamp end
	 * up in the same inner map.
	 */
	public static void setEventsModel(final ConcurrentHashMap<UUID, EventModel> eventsModel)
	{
		if ( eventsModel == null )
			return;
		TreeMap<ZonedDateTime, TreeMap<UUID, EventModel>> sorted     = new TreeMap<>();
		final ZonedDateTime    timeMin =  ZonedDateTime.now().minusWeeks(2);
		for(Map.Entry<UUID, EventModel> entry : eventsModel.entrySet()) 
		{
		    final ZonedDateTime date = entry.getValue().getDate();	
		    if(date != null && timeMin.isBefore(date))
		    {
		    	 sorted.computeIfAbsent(date, d -> new TreeMap<>()).put(entry.getKey(), entry.getValue());
		    }
		}
		// When no event qualifies, the previous events stay in place rather than being cleared.
		if ( !sorted.isEmpty() ) 
			events = sorted;
	}

	public static TreeMap<ZonedDateTime, TreeMap<UUID, EventModel>> getSortEvents()
	{
		return events;
	}

	public static EquipmentModel getEquipement(final UUID uuid)
	{
		return uuid == null ? null : equipmentModel.get(uuid);
	}

	/**
	 * Matches the string against each equipment's own UUID rather than the map key and returns
	 * that UUID, or null when none matches.
	 */
	public static UUID getEquipement(final String uuid)
	{
		for ( final Map.Entry<UUID, EquipmentModel> equipment : equipmentModel.entrySet() )
		{
			if ( equipment.getValue().getUuid().toString().equals(uuid) )
				return equipment.getValue().getUuid();
		}
		return null;
	}

	/**
	 * Returns the UUID of the first person whose card id equals cardId; with duplicate card ids,
	 * which one comes first depends on the map's iteration order.
	 */
	public static UUID getPersonUUID(final String cardId)
	{
		for ( final Map.Entry<UUID, PersonModel> person : personModel.entrySet() )
		{
			if ( person.getValue().getCardId().equals(cardId) )
				return person.getValue().getUuid();
		}
		return null;
	}
	
	public static PersonModel getPerson(final UUID uuid)
	{
		return uuid == null ? null : personModel.get(uuid);
	}

	/**
	 * Walks every date and then every event under it, comparing the string form of each key; null
	 * means no cached event matches.
	 */
	public static EventModel getEvent(final String uuid)
	{
		for ( final Map.Entry<ZonedDateTime, TreeMap<UUID, EventModel>> events : AppDataStockManager.events.entrySet() )
		{
			for ( final Map.Entry<UUID, EventModel> event : events.getValue().entrySet() )
			{
				if ( event.getKey().toString().equals(uuid) )
					return event.getValue();
			}
		}
		return null;
	}
}
