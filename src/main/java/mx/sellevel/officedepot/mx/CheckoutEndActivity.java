/*
 * Shows the closing screen of checkout. It empties the stored cart, then lists each order passed
 * in the "lista_pedidos" extra with its number, id, delivery date and status. The back key leads
 * to the home screen instead of returning into checkout.
 */
package mx.sellevel.officedepot.mx;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

import mx.sellevel.officedepot.mx.menu.MenuActivity;
import mx.sellevel.officedepot.mx.objetos.Pedido;
import mx.sellevel.officedepot.mx.session.ODSession;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.TextView;

@SuppressLint("ShowToast")
public class CheckoutEndActivity extends MenuActivity
{
	public final String TAG = "CheckoutEndActivity";
	/*****************************
	--> objetos y variables
	******************************/
	private ArrayList<Pedido> lista_pedidos;
	private ODSession OD_session;
		
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkout_end);
		set_barra_checkout(false, false, false, true, savedInstanceState);
		set_menu();
		
		OD_session = new ODSession(this);
		// The cart is cleared as soon as the screen is created, both the normal items and the
		// items tied to the promo card, whether or not any orders were passed.
		OD_session.removeItemsInCart();
		OD_session.removeAllUserCartItemsWithPromoCard();
		Bundle parametros = getIntent().getExtras();

		// A missing extras bundle and a missing list both give an empty list, so no order rows are
		// added.
		if(parametros != null)
		{
			if(parametros.getParcelableArrayList("lista_pedidos") != null)
			{
				lista_pedidos = parametros.getParcelableArrayList("lista_pedidos");
			}
			else
			{
				lista_pedidos = new ArrayList<Pedido>();
			}
		}
		else
		{
			lista_pedidos = new ArrayList<Pedido>();
		}

		ViewGroup parent = (ViewGroup) findViewById(R.id.linearLayout_ordenes);

		for(int i = 0; i < lista_pedidos.size(); i++)
		{
			View order_view = LayoutInflater.from(getBaseContext()).inflate(R.layout.order_end_item, null);

			TextView txt_title_order = (TextView) order_view.findViewById(R.id.txt_title_order);
			// Orders are numbered from 1, so the second order shows the order-number label
			// followed by 2.
			txt_title_order.setText(getString(R.string.orden_numero) + (i+1));

			TextView txt_id = (TextView) order_view.findViewById(R.id.txt_id);
			txt_id.setText(getString(R.string.orden_id) + lista_pedidos.get(i).idPedido);

			TextView txt_fecha = (TextView) order_view.findViewById(R.id.txt_fecha);
			txt_fecha.setText(getString(R.string.orden_fecha_entrega) + lista_pedidos.get(i).fechaEntrega);

			TextView txt_status = (TextView) order_view.findViewById(R.id.txt_status);
			String texto_detenido = "";
			// Status "N" in any letter case shows the ready-to-fill text, and every other status
			// shows the tracking text; a detenido value of 1 then replaces either one.
			if(lista_pedidos.get(i).status.equalsIgnoreCase("N"))
			{
				// N: lista para surtirse
				texto_detenido = getString(R.string.orden_estado_lista_para_surtirse_N);
				txt_status.setText(texto_detenido );
			}
			else
			{
				// otro estado: en seguimiento
				texto_detenido = getString(R.string.orden_estado_en_seguimiento_H);
				txt_status.setText(texto_detenido);
			}
			/*detenido:
			 * 1 = si detenido
			 */
			if(lista_pedidos.get(i).detenido == 1)
			{
				//DETENIDA
				texto_detenido = getString(R.string.orden_estado_detenido);
				txt_status.setText(texto_detenido);
			}

			parent.addView(order_view);
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = true;
		
		if(keyCode == KeyEvent.KEYCODE_MENU)
        {
			toggle_menu();
        }
        else if(keyCode == KeyEvent.KEYCODE_BACK)
        {
			// CLEAR_TOP brings back an existing home screen and closes the activities above it;
			// returning true keeps the default back handling from running.
			Intent intent = new Intent(this, HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
        }
        else
        {
        	result = super.onKeyDown(keyCode, event);
        }
		
		return result;
	}
	
	
	/*
	 * GOTO
	 */
	@Override
	public void goTo_checkout()
	{
		
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    // Starts EasyTracker tracking for this screen, and onStop stops it.
	    EasyTracker.getInstance().activityStart(this);
	}
	@Override
	public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance().activityStop(this);
	}
}
