/*
 * Declares the six remote stock manager operations: three reads returning strings, two updates
 * returning an int, and a ping; each call may throw RemoteException.
 */
package stockmanager.session;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface StockManagerWebService extends Remote {

	public abstract String getPersons() throws RemoteException;

	public abstract String getEvents() throws RemoteException;

	public abstract String getEquipments() throws RemoteException;

	public abstract int addCommentToEquipment(String equipmentId,String comment)  throws RemoteException;

	public abstract int addOrUpdateSession(String session)  throws RemoteException;

	public abstract boolean ping()  throws RemoteException;

}
