/*
 * Holds the state of the session in progress: a SessionModel with the person, the session type,
 * the equipment taken or dropped and the chosen event, plus comments stored by string key.
 * initSession must run first, because every other method dereferences the two fields it creates.
 * Comment entries are created on first write and stamped with the session's UUID. The title
 * getters choose a dictionary key from the session type.
 */
package fr.pelsator.sm.client.common;

import fr.fenvavio.com.stockmanager.CommentModel;
import fr.fenvavio.com.stockmanager.EventModel;
import fr.fenvavio.com.stockmanager.SessionModel;

import java.time.ZonedDateTime;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class AppSession
{
	private static SessionModel						sessionModel;
	private static ConcurrentHashMap<String, CommentModel>	commentModel;

	private AppSession()
	{
		throw new IllegalStateException("Utility class");
	}

	/**
	 * Calling this again discards the previous session and all its comments.
	 */
	public static void initSession()
	{
		sessionModel = new SessionModel();
		commentModel = new ConcurrentHashMap<>();
	}

	public static SessionModel getSessionModel()
	{
		return sessionModel;
	}

	public static ConcurrentHashMap<String, CommentModel> getCommentModel()
	{
		return commentModel;
	}

	/**
	 * Updates the entry for this key if present, otherwise creates one tied to the current
	 * session; setExtraComment writes to the same entry, so both texts share one CommentModel per
	 * key.
	 */
	public static void setMessageModel(final String UUID, final String sMessage)
	{
		if ( commentModel.containsKey(UUID) )
			commentModel.get(UUID).setComment(sMessage);
		else
		{
			final CommentModel fcommentModel = new CommentModel();
			fcommentModel.setComment(sMessage);
			fcommentModel.setUuidSession(sessionModel.getUuid());
			commentModel.put(UUID, fcommentModel);
		}
	}

	public static void setExtraComment(final String UUID, final String sMessage)
	{
		if ( commentModel.containsKey(UUID) )
			commentModel.get(UUID).setExtracomment(sMessage);
		else
		{
			final CommentModel fcommentModel = new CommentModel();
			fcommentModel.setExtracomment(sMessage);
			fcommentModel.setUuidSession(sessionModel.getUuid());
			commentModel.put(UUID, fcommentModel);
		}
	}

	/**
	 * A key with no entry yields an empty string rather than null.
	 */
	public static String getMessageModel(final String UUID)
	{
		if ( commentModel.containsKey(UUID) )
			return commentModel.get(UUID).getComment();
		else
			return "";
	}

	public static String getExtraComment(final String UUID)
	{
		if ( commentModel.containsKey(UUID) )
			return commentModel.get(UUID).getExtracomment();
		else
			return "";
	}

	public static void setPerson(final UUID person)
	{
		sessionModel.setPerson(person);
	}

	/**
	 * Any string other than "deposit" or "removal" leaves the type unchanged, and a null argument
	 * throws NullPointerException.
	 */
	public static void setSessionType(final String sType)
	{
		if ( sType.equals("deposit") )
			sessionModel.setType(SessionModel.SessionType.deposit);
		else if ( sType.equals("removal") )
			sessionModel.setType(SessionModel.SessionType.removal);

	}

	public static SessionModel.SessionType getType()
	{
		return sessionModel.getType();
	}

	/**
	 * Only a deposit session gets the deposit text; every other type gets the removal text, and
	 * the two getters below follow the same rule.
	 */
	public static String getStringEquipementTitle()
	{
		if ( sessionModel.getType().equals(SessionModel.SessionType.deposit) )
			return AppDictionnary.getString("YOU_DROP");
		else
			return AppDictionnary.getString("YOU_TAKE");
	}

	public static String getStringCommentTitle()
	{
		if ( sessionModel.getType().equals(SessionModel.SessionType.deposit) )
			return AppDictionnary.getString("COMMENT_TITLE_DEPOSIT");
		else
			return AppDictionnary.getString("COMMENT_TITLE_REMOVAL");
	}

	public static String getStringGoodByTitle()
	{
		if ( sessionModel.getType().equals(SessionModel.SessionType.deposit) )
			return AppDictionnary.getString("WELCOME_BACK");
		else
			return AppDictionnary.getString("GOOD_ROAD");
	}

	/**
	 * Equipment is keyed by the time it was added, so a UUID already present anywhere in the map
	 * is refused, as is one scanned in the same clock tick as the last. Returns whether it was added.
	 */
	public static boolean setEquipement(final UUID uuid)
	{
		final boolean isAbsent = !sessionModel.getEquipments().containsValue(uuid);
		if ( isAbsent )
			return getEquipements().putIfAbsent(ZonedDateTime.now(), uuid) == null;
		return isAbsent;
	}

	public static ConcurrentMap<ZonedDateTime, UUID> getEquipements()
	{
		return sessionModel.getEquipments();
	}

	/**
	 * Removes only the first entry whose UUID string matches, and remove(key, value) deletes it
	 * only if it still maps to that UUID.
	 */
	public static void deleteEquipement(final String UUID)
	{
		ZonedDateTime key = null;
		UUID value = null;
		for ( final Map.Entry<ZonedDateTime, UUID> equipement : sessionModel.getEquipments().entrySet() )
		{
			if ( equipement.getValue().toString().equals(UUID) )
			{
				key = equipement.getKey();
				value = equipement.getValue();
				break;
			}
		}
		if ( key != null && value != null )
			sessionModel.getEquipments().remove(key, value);
	}

	/**
	 * The PARAM_OTHER value clears the event; any other string is looked up among the cached
	 * events, and an unknown UUID also leaves the event null.
	 */
	public static void setEvents(final String sParam)
	{
		if ( !GlobalVarApp.PARAM_OTHER .equals(sParam) )
		{
			final EventModel event = AppDataStockManager.getEvent(sParam);
			sessionModel.setEvent(event);
		}
		else
		{
			sessionModel.setEvent(null);
		}
	}

}
