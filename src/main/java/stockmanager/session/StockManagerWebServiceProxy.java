/*
 * Wraps a locator-built port stub so callers use one object and can read or change its endpoint.
 * Initialisation asks the locator for the port, then either writes a given endpoint into the
 * stub's endpoint-address property or reads the stub's current address back into _endpoint. Each
 * service method reruns initialisation while the stub is null, then forwards the call unchanged.
 */
package stockmanager.session;

import java.rmi.RemoteException;

public class StockManagerWebServiceProxy implements StockManagerWebService {
  /**
   * Endpoint URL kept in step with the stub's endpoint-address property; stays null if none was
   * given and no stub was obtained.
   */
  private String _endpoint = null;
  private StockManagerWebService stockManagerWebService = null;
  
  public StockManagerWebServiceProxy() {
    _initStockManagerWebServiceProxy();
  }
  
  public StockManagerWebServiceProxy(String endpoint) {
    _endpoint = endpoint;
    _initStockManagerWebServiceProxy();
  }
  
  /**
   * A ServiceException from the locator is swallowed, leaving the stub null so a later call
   * retries the lookup.
   */
  private void _initStockManagerWebServiceProxy() {
    try {
      stockManagerWebService = (new StockManagerWebServiceServiceLocator()).getStockManagerWebServicePort();
      if (stockManagerWebService != null) {
        // A constructor-given endpoint overrides the stub's address; otherwise the stub's address
        // is captured so getEndpoint can report it.
        if (_endpoint != null)
          ((javax.xml.rpc.Stub)stockManagerWebService)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
        else
          _endpoint = (String)((javax.xml.rpc.Stub)stockManagerWebService)._getProperty("javax.xml.rpc.service.endpoint.address");
      }
      
    }
    catch (javax.xml.rpc.ServiceException serviceException) {}
  }
  
  public String getEndpoint() {
    return _endpoint;
  }
  
  /**
   * Before a stub exists only the field changes; a later successful initialisation applies it,
   * since _endpoint is then non-null.
   */
  public void setEndpoint(String endpoint) {
    _endpoint = endpoint;
    if (stockManagerWebService != null)
      ((javax.xml.rpc.Stub)stockManagerWebService)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
    
  }
  
  public StockManagerWebService getStockManagerWebService() {
    if (stockManagerWebService == null)
      _initStockManagerWebServiceProxy();
    return stockManagerWebService;
  }
  
  public java.lang.String getPersons() throws RemoteException{
    // Lazy retry of initialisation; the same guard precedes each forwarded call below.
    if (stockManagerWebService == null)
      _initStockManagerWebServiceProxy();
    return stockManagerWebService.getPersons();
  }
  
  public java.lang.String getEvents() throws RemoteException{
    if (stockManagerWebService == null)
      _initStockManagerWebServiceProxy();
    return stockManagerWebService.getEvents();
  }
  
  public java.lang.String getEquipments() throws RemoteException{
    if (stockManagerWebService == null)
      _initStockManagerWebServiceProxy();
    return stockManagerWebService.getEquipments();
  }
  
  public int addCommentToEquipment(java.lang.String equipmentId, java.lang.String comment) throws RemoteException{
    if (stockManagerWebService == null)
      _initStockManagerWebServiceProxy();
    return stockManagerWebService.addCommentToEquipment(equipmentId, comment);
  }
  
  public int addOrUpdateSession(java.lang.String session) throws RemoteException{
    if (stockManagerWebService == null)
      _initStockManagerWebServiceProxy();
    return stockManagerWebService.addOrUpdateSession(session);
  }
  
  public boolean ping() throws RemoteException{
    if (stockManagerWebService == null)
      _initStockManagerWebServiceProxy();
    return stockManagerWebService.ping();
  }
  
  
}
