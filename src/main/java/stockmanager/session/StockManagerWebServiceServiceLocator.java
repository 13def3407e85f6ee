package stockmanager.session;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;

/**
 * Axis service that hands out the port stub of the Stock Manager web service, at the default
 * address or at a given one.
 */
public class StockManagerWebServiceServiceLocator extends org.apache.axis.client.Service implements StockManagerWebServiceService {

  private static final long serialVersionUID = 1L;

  /**
   * Default address of the port: the server on this machine.
   */
  private String StockManagerWebServicePort_address = "http://localhost:8080/stockmanager";

  public String getStockManagerWebServicePortAddress() {
    return StockManagerWebServicePort_address;
  }

  public StockManagerWebService getStockManagerWebServicePort() throws ServiceException {
    try {
      return getStockManagerWebServicePort(new URL(StockManagerWebServicePort_address));
    }
    catch (MalformedURLException e) {
      throw new ServiceException(e);
    }
  }

  public StockManagerWebService getStockManagerWebServicePort(URL portAddress) throws ServiceException {
    try {
      return new StockManagerWebServicePortBindingStub(portAddress, this);
    }
    catch (AxisFault e) {
      throw new ServiceException(e);
    }
  }
}
