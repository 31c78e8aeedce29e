/*
 * Declares two callbacks: one without arguments, one taking a success flag and an Object.
 */
package mx.sellevel.officedepot.mx.listeners;

public interface InterfaceContextAsyncTask {
	public void context_onPreExecute();
	public void context_onPostExecute(boolean success, Object object);
}
