/*
 * Places the checkout orders through the WSCheckOut insertOrder SOAP call and routes the user by
 * the reply. onCreate sends once with the CADENA_ORDERS and accepted extras. process_result splits
 * the reply per order, fills lista_pedidos and sets request_acceptance. A good reply either opens
 * a confirmation dialog, whose accept button resends the same orders with accepted "Y", or opens
 * CheckoutEndActivity with the list. A failed reply ends in an alert or a toast, chosen by
 * error_msg.
 */
package mx.sellevel.officedepot.mx.requests;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

import mx.sellevel.officedepot.mx.CheckoutEndActivity;
import mx.sellevel.officedepot.mx.R;
import mx.sellevel.officedepot.mx.errorcodes.WSCheckOut;
import mx.sellevel.officedepot.mx.interfaz.ToastExpander;
import mx.sellevel.officedepot.mx.listeners.InterfaceContextAsyncTask;
import mx.sellevel.officedepot.mx.objetos.Parametro;
import mx.sellevel.officedepot.mx.objetos.Pedido;
import mx.sellevel.officedepot.mx.operations.OpSoapRequestOD;
import mx.sellevel.officedepot.mx.session.ODSession;

import org.holoeverywhere.app.Activity;
import org.ksoap2.serialization.SoapObject;

@SuppressLint("ShowToast")
public class CheckOutDoPaymentRequestActivity extends Activity 
{			
	//////////---------- F I E L D S  (INICIO) ----------//////////
	
	private ODSession OD_session;
	
	/**
	 * This is set by process_result when a "CR" order came back not held while accepted was "N";
	 * it decides between asking for confirmation and showing results.
	 */
	private boolean request_acceptance;
	/**
	 * These are pipe-separated orders; the i-th entry pairs by position with the i-th result entry
	 * in the reply.
	 */
	private String CADENA_ORDERS="";
	private String accepted="";
		
	private ArrayList<Pedido> lista_pedidos;
	
	private String error_msg="";
	
	private ProgressDialog progress_dialog;
	private OpSoapRequestOD soap_request;	
	
	//////////---------- F I E L D S  (FIN) ----------//////////
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	    	
    	OD_session = new ODSession(this);
    	
   		//Obtenemos los datos pasados del Intent
   		Bundle parametros = this.getIntent().getExtras();
   		if(parametros!=null)
   		{
   			CADENA_ORDERS = parametros.getString("CADENA_ORDERS");
   			accepted = parametros.getString("accepted");
   		}

   		error_msg = getString(R.string.error_conexion);
		
		// Recreated while its request runs, this copy sends nothing again and closes.
		if(savedInstanceState == null)
			send_payment();
		else
			finish();
    	
    }

    private void send_payment() 
    {
    	String web_service = "WSCheckOut";
    	String soap_method = "insertOrder";
    	ArrayList<Parametro> soap_params = new ArrayList<Parametro>();
		
		soap_params.add(new Parametro("idClient", OD_session.getIdClient()));
		soap_params.add(new Parametro("idUser", OD_session.getIdUser()));
		soap_params.add(new Parametro("orders", CADENA_ORDERS));
		soap_params.add(new Parametro("signs", "")); //Sin firmas se manda cadena vacia ("")
		soap_params.add(new Parametro("accepted", accepted)); //Esta es la respuesta al mensaje de confirmacion
		
		soap_request = new OpSoapRequestOD(new OpSoapRequestInterface(), web_service, soap_method, soap_params);
		soap_request.execute((Void) null);	
	}
		
	public class OpSoapRequestInterface implements InterfaceContextAsyncTask
	{	
		@Override
		public void context_onPreExecute() 
		{
			showDialog();
		}

		@Override
		public void context_onPostExecute(boolean success, Object result) 
		{
			if(success==true && result!=null)
			{
				if(process_result(result)==true)
				{
					dismissDialog();
					if(request_acceptance==true)
					{
						//Si hubo alguno(s) pedido(s) que ocupa(n) confirmacion, entonces le pedimos confirmación
						goTo_RequestAcceptance();
					}
					else
					{
						//Si no hubo ninguno(s) que ocupe(n) confirmación, entonces enviamos a mostrar la actividad
						goTo_showActivity();
					}
				}
				else
				{
					dismissDialog();
					goBack_error();
				}
			}
			else
			{
				dismissDialog();
				goBack_error();
			}
		}		
	}

	public boolean process_result(Object result) 
	{
		boolean resultado_bol = false;
		
		try
		{
			SoapObject so = (SoapObject)result;
			String resultado = so.getProperty(0).toString().trim();
			
			// The whole reply must contain "00:Exitoso", and each pipe-separated entry is checked
			// again inside the loop.
			if(resultado.contains("00:Exitoso")==true)
			{
				if(resultado.endsWith("|")==true)
					resultado = resultado.substring(0, resultado.length()-1);
				
				// Each entry is split on ";" and read as status, date, order id and status code at
				// indexes 0 to 3. More entries than CADENA_ORDERS gives an index error, which the
				// catch turns into the generic response error.
				String[] array_resultados = resultado.split("\\|");
				String[] array_cadena_orders = CADENA_ORDERS.split("\\|");				
				// This is reset on each parse, and the list is rebuilt, so a resend with accepted
				// "Y" starts clean.
				request_acceptance=false;
				
				lista_pedidos = new ArrayList<Pedido>();
				
				//SI ES SUCCESS
				for(int i=0; i<array_resultados.length; i++)
				{
					String[] array_resultado = array_resultados[i].split(";");
					String single_cadena_order = array_cadena_orders[i];
					
					if(array_resultado[0].contains("00:Exitoso")==false)
					{
						error_msg = getString(R.string.error_ws_error_respuesta);
						// This returns false with lista_pedidos only partly filled; goBack_error
						// follows, so the list is not shown.
						return resultado_bol;
					}
					
					//accepted.equalsIgnoreCase("N") > El usuario no ha aceptado el mensaje de confirmación
					
					Pedido pedido = new Pedido(); 
					// A "CR" order whose status code is "H" is recorded as held (detenido 1)
					// whatever accepted holds.
					if(single_cadena_order.startsWith("CR")==true && array_resultado[3].equalsIgnoreCase("H")==true)
					{
						//PEDIDO DETENIDO
						pedido.detenido = 1; 
						// The first eight characters of field 1 are read as year, month and day
						// and rewritten as day/month/year; a shorter field throws and the whole
						// reply becomes a response error.
						pedido.fechaEntrega = array_resultado[1].substring(6, 8)+"/"+array_resultado[1].substring(4, 6)+"/"+array_resultado[1].substring(0, 4); 
						pedido.idPedido = array_resultado[2]; 
						pedido.status = array_resultado[3];			
						
						lista_pedidos.add(pedido);
					}
					else if(single_cadena_order.startsWith("CR")==true && accepted.equalsIgnoreCase("N")==true)
					{
						//El usuario no ha aceptado el mensaje automaticamente
						request_acceptance=true;				
					}
					else
					{		
						//TODOS LOS DEMAS PEDIDOS
						pedido.detenido = 0; 
						// Non-CR orders reach this branch, and so do CR orders once accepted is no
						// longer "N"; they are recorded with detenido 0.
						pedido.fechaEntrega = array_resultado[1].substring(6, 8)+"/"+array_resultado[1].substring(4, 6)+"/"+array_resultado[1].substring(0, 4); 
						pedido.idPedido = array_resultado[2]; 
						pedido.status = array_resultado[3];
						
						lista_pedidos.add(pedido);
					}
				}

				// This is reached only when every entry had "00:Exitoso". With request_acceptance
				// set, the unconfirmed CR orders are missing from the list until the resend adds
				// them.
				resultado_bol = true;
			}
			else
			{
				// ksoap2 renders an empty SoapObject as "anyType{}", so this means the service
				// returned nothing.
				if(resultado.equalsIgnoreCase("anyType{}")==true)
				{
					//EL WS NO REGRESO RESPUESTA
					error_msg = getString(R.string.error_od_sin_respuesta);
					resultado_bol = false;
				}
				else
				{
					// The code is the text before the first colon, so "05:msg" gives "05". With no
					// colon, substring throws and the catch sets the generic message.
					String error_code = resultado.substring(0, resultado.indexOf(":"));
					error_msg = WSCheckOut.errorType(error_code);
					resultado_bol = false;
				}
			}
		}
		catch(Exception e)
		{
			error_msg = getString(R.string.error_ws_error_respuesta);
			resultado_bol = false;
		}
		
		return resultado_bol;
	}	
	
	private void goTo_RequestAcceptance() 
	{	
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		String mensaje = getString(R.string.msg_od_confirma_pago_con_tarjeta);
		
		builder.setMessage(mensaje)
		.setCancelable(false)
		.setPositiveButton(getString(R.string.txt_aceptar), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, final int id) 
			{						
				// send_payment runs again with a new task and a new progress dialog, and
				// process_result parses the new reply from scratch.
				accepted = "Y";
				send_payment();
				
				dialog.dismiss();
			}
		})
		.setNegativeButton(getString(R.string.txt_no_gracias), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, final int id) 
			{						
				try
				{
					// Declining finishes without a result, and any exception from finish or cancel
					// is swallowed.
					finish();
					dialog.cancel();
				}
				catch(Exception e){}
			}
		});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private void goTo_showActivity() 
	{	
		Intent intent = new Intent(getApplicationContext(), CheckoutEndActivity.class);
		
		intent.putParcelableArrayListExtra("lista_pedidos", lista_pedidos);
		
		startActivity(intent);
		// finish follows startActivity so that going back from the end screen skips this request
		// screen.
		finish();
	}

	private void goBack_error() 
	{
		// Errors whose text equals the support or no-response string get a modal alert that closes
		// the activity only on OK; matching compares message text, not a code. Other errors finish
		// at once and toast error_msg.
		if(error_msg.equalsIgnoreCase(getString(R.string.error_od_soporte))==true)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			String mensaje_OD_5 = getString(R.string.msg_error_od_problema_al_generar_pedido);
			
			builder.setMessage(mensaje_OD_5)
			.setCancelable(false)
			.setPositiveButton(getString(R.string.txt_aceptar), new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, final int id) 
				{						
					finish();
					dialog.dismiss();
				}
			});
			
			AlertDialog alert = builder.create();
			alert.show();
		}
		else if(error_msg.equalsIgnoreCase(getString(R.string.error_od_sin_respuesta))==true)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			String mensaje_OD_7 = getString(R.string.msg_error_od_problema_al_generar_pedido_sin_respuesta);
			
			builder.setMessage(mensaje_OD_7)
			.setCancelable(false)
			.setPositiveButton(getString(R.string.txt_aceptar), new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, final int id) 
				{						
					finish();
					dialog.dismiss();
				}
			});
			
			AlertDialog alert = builder.create();
			alert.show();
		}
		else
		{
			finish();
			
			Toast toast_msg = Toast.makeText(getApplicationContext(), error_msg, Toast.LENGTH_SHORT);
			ToastExpander.showFor(toast_msg, 2000);
		}
	}
	
	//////////---------- P R O G R E S  D I A L O G  (INICIO) ----------//////////
    private void showDialog()
	{
		progress_dialog = new ProgressDialog(this);
		
		progress_dialog.setMessage(getString(R.string.msg_procesando));
		progress_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress_dialog.setCancelable(false);
		progress_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) 
			{
				// The dialog is not cancelable by back press, so this runs only if cancel is
				// called on it; it stops the task and closes the activity.
				soap_request.cancel(true);
				finish();
			}			
		});
		
		progress_dialog.show();
	}
	
	private void dismissDialog() 
	{
		// progress_dialog is created only in showDialog, so this relies on context_onPreExecute
		// having run first.
		if(progress_dialog.isShowing()==true)
			progress_dialog.dismiss();
	}
	//////////---------- P R O G R E S  D I A L O G  (FIN) ----------//////////
			
	//////////---------- A N A L Y T I C S  (INICIO) ----------//////////
	 @Override
	    public void onStart() 
	    {
	        super.onStart();
	        EasyTracker.getInstance().activityStart(this);
	    }

	    @Override
	    public void onStop() 
	    {
	    	super.onStop();
	        EasyTracker.getInstance().activityStop(this);
	    }
	//////////---------- A N A L Y T I C S  (FIN) ----------//////////	 
}
