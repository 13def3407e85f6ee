/*
 * Wraps the JAX-RPC client for the stock manager web service. Connect resolves the service port
 * from the configured host and port and pings it, and each other method forwards one call. Connect
 * must succeed before any other method, because wServicePort stays null until then. Remote
 * failures are caught and turned into return values, false for uploads and an empty string for
 * fetches, which WsData reads as retry later or keep current data.
 */
package fr.pelsator.sm.client.com;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import fr.fenvavio.com.stockmanager.CommentModel;
import fr.fenvavio.com.stockmanager.SessionModel;
import fr.pelsator.sm.client.common.AppConfiguration;
import fr.pelsator.sm.client.common.GlobalVarApp;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;

import stockmanager.session.StockManagerWebService;
import stockmanager.session.StockManagerWebServiceServiceLocator;

/**
 * Interface between webservice
 */
final class WsStockManager
{
   /**
    * One serializer shared by every instance, used only to turn outgoing models into XML strings;
    * unlike the one in WsData it gets no extra configuration.
    */
   private static final XStream xstream = new XStream(new DomDriver());
   /**
    * stock Manager
    */
   private StockManagerWebService wServicePort = null;

   /**
    * Default constructor
    */
   WsStockManager()
   {
   }


   /**
    * Connect to stock manager
    */
   public boolean Connect()
   {
      try
      {
         //
         //   Create url
         //
         StringBuilder stringBuilder = new StringBuilder();
         stringBuilder.append("http://")
               .append(AppConfiguration.getWsdlUrl())
               .append(":")
               .append(AppConfiguration.getWsdlPort())
               .append("/stockmanager");
         URL url = new URL(stringBuilder.toString());
         System.out.println("Init webservice url " + url);
         StockManagerWebServiceServiceLocator loc = new StockManagerWebServiceServiceLocator();
         //
         //    Get reference of service
         //
         wServicePort = loc.getStockManagerWebServicePort(url);
         //
         //   Test connexion
         //
         wServicePort.ping();
         // True only once ping returns; if ping throws, wServicePort is already assigned but false
         // is returned, and WsData then skips every remote call for that round.
         return true;
      }
      catch (ServiceException | MalformedURLException | RemoteException e)
      {
         GlobalVarApp.getLogger().error(GlobalVarApp.LOGGER_MSG, e);
         e.printStackTrace();
         return false;
      }
   }

   /**
    * Add a new session
    *
    * @param sessionModel session to add
    */
   public boolean addOrUpdateSession(SessionModel sessionModel)
   {
      try
      {
         wServicePort.addOrUpdateSession(xstream.toXML(sessionModel));
         // Success here only means the call did not throw RemoteException; any other exception
         // reaches the caller, where WsData's catch keeps the file queued.
         return true;
      }
      catch (RemoteException e)
      {
         GlobalVarApp.getLogger().error(GlobalVarApp.LOGGER_MSG, e);
         return false;
      }
   }


   /**
    * Add a comment
    *
    * @param UUID uuid of the equipment
    * @param commentModel comment to add
    */
   public boolean addCommentToEquipment(String UUID, CommentModel commentModel)
   {
      try
      {
         wServicePort.addCommentToEquipment(UUID, xstream.toXML(commentModel));
         // Returns true or false per comment, so cacheMessage can combine the results of one file.
         return true;
      }
      catch (RemoteException e)
      {
         GlobalVarApp.getLogger().error(GlobalVarApp.LOGGER_MSG, e);
         return false;
      }
   }

   /**
    * Get equipement list
    *
    * @return equipements list
    */
   public String getEquipments()
   {
      try
      {
         System.out.println("Get equipements");
         return wServicePort.getEquipments();
      }
      catch (RemoteException e)
      {
         GlobalVarApp.getLogger().error(GlobalVarApp.LOGGER_MSG, e);
         // An empty string rather than null sends WsData's parser down its empty-response path,
         // keeping the previous equipment list.
         return "";
      }
   }

   /**
    * Get list persons
    *
    * @return persons list
    */
   public String getPersons()
   {
      try
      {
         System.out.println("Get persons");
         return wServicePort.getPersons();
      }
      catch (RemoteException e)
      {
         GlobalVarApp.getLogger().error(GlobalVarApp.LOGGER_MSG, e);
         // Same empty-string fallback as getEquipments, so the current person list is kept.
         return "";
      }
   }

   /**
    * Get list events
    *
    * @return events list
    */
   public String getEvents()
   {
      try
      {
         System.out.println("Get events");
         return wServicePort.getEvents();
      }
      catch (RemoteException e)
      {
         GlobalVarApp.getLogger().error(GlobalVarApp.LOGGER_MSG, e);
         e.printStackTrace();
         // Same empty-string fallback, so the current event list is kept.
         return "";
      }
   }
}
