/*
 * Declares the service factory that gives the port address and the stock manager port, either at
 * its default address or at a given URL.
 */
package stockmanager.session;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface StockManagerWebServiceService extends Service {
  public String getStockManagerWebServicePortAddress();
  
  public StockManagerWebService getStockManagerWebServicePort() throws ServiceException;
  
  public StockManagerWebService getStockManagerWebServicePort(URL portAddress) throws ServiceException;
}
