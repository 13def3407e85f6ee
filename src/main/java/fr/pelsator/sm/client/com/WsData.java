/*
 * Keeps the in-memory equipment, person and event maps in AppDataStockManager filled from two
 * sources, and forwards locally queued sessions and comments to the server. At startup the
 * load*File methods parse the hidden XML caches under the user home. A recurring timer task then
 * fetches fresh XML through WsStockManager, replaces a map only when the parsed result is
 * non-empty, and rewrites the matching cache file. postSession and postMessage only write XML
 * files into the Session and Comment directories. A second timer task uploads those files and
 * deletes each one only after the server call succeeds, while parse failures leave the previous
 * data in place.
 */
package fr.pelsator.sm.client.com;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import fr.fenvavio.com.stockmanager.CommentModel;
import fr.fenvavio.com.stockmanager.EquipmentModel;
import fr.fenvavio.com.stockmanager.EventModel;
import fr.fenvavio.com.stockmanager.PersonModel;
import fr.fenvavio.com.stockmanager.SessionModel;
import fr.pelsator.sm.client.common.AppDataStockManager;
import fr.pelsator.sm.client.common.GlobalVarApp;
import fr.pelsator.sm.client.common.Xml;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.jdom2.Document;
import org.jdom2.JDOMException;

public final class WsData
{
   /**
    * Holds the bare directory name until the static initializer reassigns it to an absolute path
    * under GlobalVarApp.USER_HOME, which is why it cannot be final.
    */
   private static String sDirSession = "Session";

   private static String sDirComment = "Comment";

   /**
    * Shared scratch buffer for building file paths; each user resets it with setLength(0) before
    * appending, so a previous path never leaks into the next one.
    */
   private static final StringBuilder stringBuilder = new StringBuilder();

   private static final String sFileEquipement ;

   private static final String sFileEvents ;

   private static final String sFilePerson;

   private static final File fDirSession;

   private static final File fDirComment;

   /**
    * These source labels only appear in log messages, telling whether a rejected payload came from
    * the server or from the local cache.
    */
   private static final String SOURCE_SERVER = "serveur";

   private static final String SOURCE_CACHE = "cache";


   static
   {
      // Turns the relative name into an absolute one, e.g. a home directory H gives H followed by
      // the separator and Session.
      sDirSession = GlobalVarApp.USER_HOME + File.separator + sDirSession;
      sDirComment = GlobalVarApp.USER_HOME + File.separator + sDirComment;
      stringBuilder.setLength(0);
      // The cache files are hidden dot-files directly in the home directory: .equipment.xml,
      // .events.xml and .persons.xml.
      stringBuilder.append(GlobalVarApp.USER_HOME).append(File.separator)
            .append(".")
            .append("equipment")
            .append(".xml");
      sFileEquipement = stringBuilder.toString();
      stringBuilder.setLength(0);
      stringBuilder.append(GlobalVarApp.USER_HOME).append(File.separator)
            .append(".")
            .append("events")
            .append(".xml");
      sFileEvents = stringBuilder.toString();
      stringBuilder.setLength(0);
      stringBuilder.append(GlobalVarApp.USER_HOME).append(File.separator)
            .append(".")
            .append("persons")
            .append(".xml");
      sFilePerson = stringBuilder.toString();

      //
      // initialize directories
      //
      Path pathDirSession = Paths.get(sDirSession);
      // A failure to create the directory is only logged; fDirSession then names a missing
      // directory, listPendingFiles returns an empty array for it, and the send task simply finds
      // nothing.
      if (!pathDirSession.toFile().exists()) {
         try {
            Files.createDirectories(pathDirSession);
         } catch (IOException e) {
            GlobalVarApp.getLogger().error(GlobalVarApp.LOGGER_MSG, e);
         }
      }

      Path pathDirComment = Paths.get(sDirComment);
      if (!pathDirComment.toFile().exists()) {
         try {
            Files.createDirectories(pathDirComment);
         } catch (IOException e) {
            GlobalVarApp.getLogger().error(GlobalVarApp.LOGGER_MSG, e);
         }
      }

      // These File handles point at the same absolute paths that postSession and postMessage write
      // into, so the send task lists exactly those files.
      fDirSession = new File(sDirSession);
      fDirComment = new File(sDirComment);

   }

   /**
    * constructor
    */
   private WsData()
   {
      // Throwing here also blocks reflective instantiation; every member is static.
      throw new IllegalStateException("Utility class");
   }
   /**
    * Configures a new XStream instance.
    */
   private static XStream newXStream()
   {
      // A fresh instance is built on each call, for every parse and every serialization.
      XStream xstream = new XStream(new DomDriver());
      xstream.autodetectAnnotations(true);
      // With the default security setup plus this wildcard, only standard permitted types such as
      // the maps themselves and types under fr.fenvavio.com.stockmanager can be deserialized;
      // anything else makes fromXML throw, which parseMap catches.
      XStream.setupDefaultSecurity(xstream);
      xstream.allowTypesByWildcard(new String[]{"fr.fenvavio.com.stockmanager.**"});
      // NO_REFERENCES writes repeated objects in full instead of as back-references, and
      // ignoreUnknownElements lets XML carrying fields unknown to the local model classes still
      // parse.
      xstream.setMode(XStream.NO_REFERENCES);
      xstream.ignoreUnknownElements();
      return xstream;
   }

   /**
    * Parse defensif d'un XML Map. Renvoie la map typée correspondante, ou
    * {@code null} si le contenu est vide/illisible/mal typé : l'appelant doit
    * alors CONSERVER les données précédemment chargées.
    */
   @SuppressWarnings("unchecked")
   private static <K, V> ConcurrentHashMap<K, V> parseMap(String xml, String what, String source)
   {
      // Null arrives from readCache when a file is missing or unreadable, and an empty string
      // arrives from the WsStockManager getters on RemoteException; both end here without touching
      // current data.
      if (xml == null || xml.trim().isEmpty())
      {
         GlobalVarApp.getLogger().warn(what + " (" + source + ") : réponse vide, données conservées");
         return null;
      }
      try
      {
         Object data = newXStream().fromXML(xml);
         if (data instanceof Map)
         {
            // Copying into a ConcurrentHashMap lets callers strip invalid entries in place; a null
            // key or value makes this constructor throw NullPointerException, caught below, so
            // such a payload is rejected as a whole.
            return new ConcurrentHashMap<>((Map<K, V>) data);
         }
         // A payload whose root is not a Map, such as a single model object, is logged with its
         // class name and rejected.
         GlobalVarApp.getLogger().error(what + " (" + source + ") : type inattendu " + (data == null ? "null" : data.getClass().getName()) + ", données conservées");
      }
      catch (RuntimeException e)
      {
         // Covers XStream conversion and security errors, so a malformed payload never escapes to
         // the timer task.
         GlobalVarApp.getLogger().error(what + " (" + source + ") : XML illisible, données conservées", e);
      }
      return null;
   }

   /**
    * Renvoie la map nettoyée si elle est non vide. Renvoie {@code null} (= ne
    * rien remplacer) si la map est nulle/vide : on conserve les dernières données
    * valides en mémoire. La persistance disque est faite par la tâche de chargement.
    */
   private static <V> ConcurrentHashMap<UUID, V> keepIfNotEmpty(ConcurrentHashMap<UUID, V> data, int iRejected, String what, String source)
   {
      // iRejected counts the entries the caller's validity filter already removed; they are
      // logged, but the remaining entries are still accepted.
      if (iRejected > 0)
      {
         GlobalVarApp.getLogger().warn(what + " (" + source + ") : " + iRejected + " élément(s) incomplet(s) ignoré(s)");
      }
      if (data == null || data.isEmpty())
      {
         // A null map was already logged by parseMap, so only an empty one gets its own warning
         // here.
         if (data != null)
         {
            GlobalVarApp.getLogger().warn(what + " (" + source + ") : liste vide, données conservées");
         }
         // Null makes callers skip both the store update and, for server data, the cache rewrite,
         // so an empty server answer never wipes the cache.
         return null;
      }
      return data;
   }

   /**
    * Transforme un document XML renvoyé par le serveur en map
    *
    * @param xml de la liste des équipement
    * @return liste des équipement.
    */
   @SuppressWarnings("unchecked")
   static ConcurrentHashMap<UUID, EquipmentModel> parseEquipments(String xml, String source)
   {
      ConcurrentHashMap<UUID, EquipmentModel> data = parseMap(xml, "Équipements", source);
      int iRejected = 0;
      if (data != null)
      {
         int iSize = data.size();
         // Removing through the values view drops whole map entries. Example: 5 entries, 2 with a
         // null UUID, gives iSize 5, a new size of 3 and iRejected 2; if all 5 were invalid the
         // map is empty and keepIfNotEmpty returns null.
         data.values().removeIf(e -> e.getUuid() == null);
         iRejected = iSize - data.size();
      }
      return keepIfNotEmpty(data, iRejected, "Équipements", source);
   }

   /**
    * Transforme un document XML renvoyé par le serveur en map
    *
    * @param xml de la liste des utilisateurs
    * @return liste des utilisateurs.
    */
   @SuppressWarnings("unchecked")
   static ConcurrentHashMap<UUID, PersonModel> parsePersons(String xml, String source)
   {
      ConcurrentHashMap<UUID, PersonModel> data = parseMap(xml, "Personnes", source);
      int iRejected = 0;
      if (data != null)
      {
         int iSize = data.size();
         // A person is kept only with both a UUID and a card ID.
         data.values().removeIf(p -> p.getUuid() == null || p.getCardId() == null);
         iRejected = iSize - data.size();
      }
      return keepIfNotEmpty(data, iRejected, "Personnes", source);
   }

   /**
    * Transforme un document XML renvoyé par le serveur en map
    *
    * @param xml de la liste des events
    * @return liste des events.
    */
   @SuppressWarnings("unchecked")
   static ConcurrentHashMap<UUID, EventModel> parseEvents(String xml, String source)
   {
      ConcurrentHashMap<UUID, EventModel> data = parseMap(xml, "Événements", source);
      int iRejected = 0;
      if (data != null)
      {
         int iSize = data.size();
         // An event is kept only with a UUID, a date and a location.
         data.values().removeIf(e -> e.getUuid() == null || e.getDate() == null || e.getLocation() == null);
         iRejected = iSize - data.size();
      }
      return keepIfNotEmpty(data, iRejected, "Événements", source);
   }

   /**
    * Lit un fichier de cache et renvoie son XML, ou {@code null} si absent ou
    * illisible (jamais d'exception qui interromprait le chargement des autres
    * fichiers).
    */
   private static String readCache(String sFile)
   {
      Path filePath = Paths.get(sFile);
      // A missing cache, as on a first start, gives null, which parseMap logs as an empty
      // response.
      if (!filePath.toFile().exists())
      {
         return null;
      }
      try
      {
         // The file goes through JDOM and back to a string so it can be fed to the same XStream
         // parser as server responses.
         return Xml.toString(Xml.getDocument(filePath.toFile()));
      }
      catch (JDOMException | IOException e)
      {
         // Logging and returning null lets the other cache files still load.
         GlobalVarApp.getLogger().error(sFile + " : cache illisible", e);
         return null;
      }
   }

   /**
    * Load list equipement
    */
   public static void loadFileEquipement()
   {
      // Cache data only fills the store; unlike the server path, it never rewrites the file.
      ConcurrentHashMap<UUID, EquipmentModel> data = parseEquipments(readCache(sFileEquipement), SOURCE_CACHE);
      if (data != null)
      {
         AppDataStockManager.setEquipmentModel(data);
      }
   }

   /**
    * Load list Person
    */
   public static void loadFilePerson()
   {
      ConcurrentHashMap<UUID, PersonModel> data = parsePersons(readCache(sFilePerson), SOURCE_CACHE);
      if (data != null)
      {
         AppDataStockManager.setPersonModel(data);
      }
   }

   /**
    * load list event
    */
   public static void loadFileEvent()
   {
      ConcurrentHashMap<UUID, EventModel> data = parseEvents(readCache(sFileEvents), SOURCE_CACHE);
      if (data != null)
      {
         AppDataStockManager.setEventsModel(data);
      }
   }

   public static void generateTaskLoadData()
   {
      // new Timer() starts its own non-daemon thread on each call, so calling this method twice
      // creates two concurrent reload schedules.
      Timer timer = new Timer();
      timer.scheduleAtFixedRate(new TimerTask()
      {
         @Override
         public void run()
         {
            // Catching RuntimeException matters because an exception thrown out of a TimerTask
            // ends the Timer thread and cancels every later run.
            try
            {
               WsStockManager ws = new WsStockManager();
               // When Connect fails the whole round is skipped, and current data stay in place
               // until the next period.
               if (ws.Connect())
               {
                  // Each list is fetched and validated on its own, so a bad event payload does not
                  // stop equipment or persons from updating.
                  WsData.loadEquipements(ws);
                  WsData.loadEvents(ws);
                  WsData.loadPersons(ws);
               }
            }
            catch (RuntimeException e)
            {
               GlobalVarApp.getLogger().error(GlobalVarApp.LOGGER_MSG, e);
            }
         }
      }, GlobalVarApp.DELAYS_0s, GlobalVarApp.PERIODE_TWO_MINUTES);
   }

   private static void loadEquipements(WsStockManager ws)
   {
      String sEquipements = ws.getEquipments();
      ConcurrentHashMap<UUID, EquipmentModel> data = parseEquipments(sEquipements, SOURCE_SERVER);
      if (data != null)
      {
         AppDataStockManager.setEquipmentModel(data);
         // The raw server XML, not the filtered map, is written to the cache, so entries dropped
         // by the filter are still in the file and are filtered again on the next cache load.
         Xml.saveFile(sFileEquipement, Xml.getDocument(sEquipements));
      }
   }

   private static void loadEvents(WsStockManager ws)
   {
      String sEvents = ws.getEvents();
      ConcurrentHashMap<UUID, EventModel> data = parseEvents(sEvents, SOURCE_SERVER);
      if (data != null)
      {
         AppDataStockManager.setEventsModel(data);
         Xml.saveFile(sFileEvents, Xml.getDocument(sEvents));
      }
   }

   private static void loadPersons(WsStockManager ws)
   {
      String sPersons = ws.getPersons();
      ConcurrentHashMap<UUID, PersonModel> data = parsePersons(sPersons, SOURCE_SERVER);
      if (data != null)
      {
         AppDataStockManager.setPersonModel(data);
         Xml.saveFile(sFilePerson, Xml.getDocument(sPersons));
      }
   }

   /**
    * Save a session into a file
    * @param sessionModel : session to save
    */
   public static void postSession(SessionModel sessionModel)
   {
      // The file name depends only on the session UUID (Session/.<uuid>.xml), so posting the same
      // session again writes to the same path.
      stringBuilder.setLength(0);
      stringBuilder.append(sDirSession).append(File.separator)
            .append(".")
            .append(sessionModel.getUuid())
            .append(".xml");
      Xml.saveFile(stringBuilder.toString(), Xml.getDocument(newXStream().toXML(sessionModel)));
   }

   /**
    * Save comment into a file
    * @param uuid : Uuid of equipment
    * @param commentModels comments of equipment
    */
   public static void postMessage(UUID uuid, ConcurrentHashMap<String, CommentModel> commentModels)
   {
      // A null or empty comment map writes nothing.
      if(commentModels!=null && !commentModels.isEmpty())
      {
         stringBuilder.setLength(0);
         stringBuilder.append(sDirComment).append(File.separator)
               .append(".")
               .append(uuid).append(".xml");
         // The file holds the whole comment map; cacheMessage reads it back and passes each key as
         // the first argument of addCommentToEquipment.
         Xml.saveFile(stringBuilder.toString(), Xml.getDocument(newXStream().toXML(commentModels)));
      }
   }

   public static void generateTaskSendData()
   {
      // Same Timer pattern as the reload task, with period GlobalVarApp.PERIODE_ON_MINUTES; each
      // run sends sessions before comments.
      Timer timer = new Timer();
      timer.scheduleAtFixedRate(new TimerTask()
      {
         @Override
         public void run()
         {
            try
            {
               WsData.cacheSession();
               WsData.cacheMessage();
            }
            catch (RuntimeException e)
            {
               GlobalVarApp.getLogger().error(GlobalVarApp.LOGGER_MSG, e);
            }
         }
      }, GlobalVarApp.DELAYS_0s, GlobalVarApp.PERIODE_ON_MINUTES);
   }

   /** Liste les fichiers en attente ; tableau vide si répertoire absent/illisible */
   private static File[] listPendingFiles(File dir)
   {
      // Only .xml names are listed, matching what postSession and postMessage write; listFiles
      // returns null for a missing or unreadable directory, which becomes an empty array so
      // callers loop without a null check.
      File[] files = dir.listFiles((d, name) -> name.endsWith(".xml"));
      return files != null ? files : new File[0];
   }

   private static void cacheSession()
   {
      File[] files = listPendingFiles(fDirSession);
      // Returning before building a WsStockManager avoids a connection attempt when nothing is
      // queued.
      if (files.length == 0)
      {
         return;
      }
      WsStockManager ws = new WsStockManager();
      if (ws.Connect())
      {
         // On envoie sur le serveur. Les fichiers ne sont détruits QUE si le
         // serveur confirme la réception (addOrUpdateSession renvoie true) : en
         // cas d'échec, le fichier est rejoué au passage suivant.
         for (File file : files)
         {
            try
            {
               Document data = Xml.getDocument(file);
               // The cached XML is turned back into a SessionModel here, and addOrUpdateSession
               // serializes it again with its own XStream instance.
               boolean status = ws.addOrUpdateSession((SessionModel) newXStream().fromXML(Xml.toString(data)));
               if (status)
               {
                  // If the delete throws IOException after a successful send, the file stays and
                  // the session is sent again on the next pass.
                  Files.delete(file.toPath());
               }
            }
            catch (JDOMException | IOException | RuntimeException e)
            {
               // fichier illisible ou envoi en échec : on le conserve pour le rejouer
               GlobalVarApp.getLogger().error(file + " : session non envoyée", e);
            }
         }
      }
   }

   private static void cacheMessage()
   {
      File[] files = listPendingFiles(fDirComment);
      if (files.length == 0)
      {
         return;
      }
      WsStockManager ws = new WsStockManager();
      if (ws.Connect())
      {
         // On envoie sur le serveur. Le fichier n'est détruit que si chaque
         // envoi (addCommentToEquipment) renvoie true ; sinon il est rejoué au
         // passage suivant.
         for (File file : files)
         {
            try
            {
               Document data = Xml.getDocument(file);
               // The cast expects the ConcurrentHashMap that postMessage wrote; a file with
               // another root type throws ClassCastException, caught below, so that file stays
               // queued.
               ConcurrentHashMap<String, CommentModel> commentModels = (ConcurrentHashMap<String, CommentModel>) newXStream()
                     .fromXML(Xml.toString(data));
               // status starts true and is combined with &=, which does not short-circuit, so
               // every comment is still sent after a failure. Example: 3 comments with the second
               // failing leaves status false, and all 3, including the two accepted ones, are sent
               // again next pass.
               boolean status = true;
               for (Map.Entry<String, CommentModel> commentModel : commentModels.entrySet())
               {
                  status &= ws.addCommentToEquipment(commentModel.getKey(), commentModel.getValue());
               }
               if (status)
               {
                  Files.delete(file.toPath());
               }
            }
            catch (JDOMException | IOException | RuntimeException e)
            {
               GlobalVarApp.getLogger().error(file + " : commentaire non envoyé", e);
            }
         }
      }
   }
}
