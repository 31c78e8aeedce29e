/*
 * Shows and edits one cart line on its own screen. The screen opens with the cart line's SKU,
 * quantity and sequence as intent extras. It fetches the product's detail over SOAP and keeps the
 * content hidden until a parsed ProductoDetalle arrives. It then fills the views and loads the
 * picture in the background. On Accept it checks the entered quantity and compares quantity and
 * card promotion with their starting values. It then hands the change or the deletion to a
 * separate request activity, and closes or returns to the cart according to the result code that
 * activity sends back.
 */
package mx.sellevel.officedepot.mx;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mx.sellevel.officedepot.mx.device.DeviceInfo;
import mx.sellevel.officedepot.mx.errorcodes.WSCatalogo;
import mx.sellevel.officedepot.mx.interfaz.ToastExpander;
import mx.sellevel.officedepot.mx.listeners.InterfaceContextAsyncTask;
import mx.sellevel.officedepot.mx.menu.MenuActivity;
import mx.sellevel.officedepot.mx.network.NetworkState;
import mx.sellevel.officedepot.mx.objetos.OnActivityResultCodes;
import mx.sellevel.officedepot.mx.objetos.Parametro;
import mx.sellevel.officedepot.mx.objetos.ProductoDetalle;
import mx.sellevel.officedepot.mx.objetos.PromocionType;
import mx.sellevel.officedepot.mx.operations.OpSoapRequestOD;
import mx.sellevel.officedepot.mx.operations.WebServer;
import mx.sellevel.officedepot.mx.parsers.ParserProductoDetalle;
import mx.sellevel.officedepot.mx.popups.PopupImageZoomActivity;
import mx.sellevel.officedepot.mx.popups.PopupLoginActivity;
import mx.sellevel.officedepot.mx.requests.CarritoDeleteItemRequestActivity;
import mx.sellevel.officedepot.mx.requests.CarritoUpdatePromoItemRequestActivity;
import mx.sellevel.officedepot.mx.requests.CarritoUpdateQtyItemRequestActivity;
import mx.sellevel.officedepot.mx.requests.SendEmailDescriptProductRequestActivity;
import mx.sellevel.officedepot.mx.session.ODSession;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.ProgressDialog;
import org.holoeverywhere.widget.ArrayAdapter;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.CheckedTextView;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.TextView;
import org.holoeverywhere.widget.Toast;
import org.ksoap2.serialization.SoapObject;

/**
 * Depends on producto: it stays null until process_result succeeds, and only then does show_data
 * wire the buttons that read it.
 */
@SuppressLint("ShowToast")
public class CarritoDetalleActivity extends MenuActivity {
	
	public final String TAG = "CarritoDetalleActivity";
		
	/**
	 * Kept in a field so the progress dialog's cancel listener can stop the running request.
	 */
	private OpSoapRequestOD soap_request;
	private ProgressDialog progress_dialog;
	
	/**
	 * Cart line data passed in by the caller. qty is the quantity already in the cart, used both
	 * to prefill the field and as the "previous" value when detecting and sending changes.
	 */
	private String idItem = "";
	private String qty = "";
	private String idSequence = "";
	private ProductoDetalle producto;
	public String promocion_tarjeta = "F";
	private LinearLayout linearLayout_contenido_producto_1, linearLayout_contenido_producto_2;
	
	private EditText editText_quantity;
	
	private TextView txt_tabs;
	private Button button_descripcion;
	private Button button_comentarios;
	private Button button_mandar_email;
	
	/**
	 * Parallel arrays: idPromociones[i] and valorPromociones[i] describe the same option, so both
	 * must keep the same length and order.
	 */
	private String[] idPromociones;
	private String[] valorPromociones;
	/**
	 * indexPromocion is the option currently chosen. indexPromocionStart is the one the cart line
	 * had when loaded. request_cambios compares the two to decide whether a promotion update is
	 * needed.
	 */
	private int indexPromocion = 0, indexPromocionStart = 0;
		
	/**
	 * Starts as the generic connection error and is overwritten by process_result, so show_error
	 * always reports the most recent failure reason.
	 */
	private String error_msg = "";
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carrito_detalle);
		
		// BARRA
		set_barra(true,false,false,false,savedInstanceState);
		set_menu();

		// Bundle.getString returns null for an absent key, so a caller that passes extras without
		// promocion_tarjeta replaces the "F" default with null.
		Bundle parametros = getIntent().getExtras();
		if(parametros != null){
			idItem = parametros.getString("idItem");
			qty = parametros.getString("qty");
			idSequence = parametros.getString("idSequence");
			promocion_tarjeta = parametros.getString("promocion_tarjeta");
		}
		
		// Obtiene el layout que va a ocultar
		linearLayout_contenido_producto_1 = (LinearLayout) findViewById(R.id.linearLayout_contenido_producto_1);
		// Both halves stay invisible until show_data, so the product never shows with empty values
		// or no picture while the request runs.
		linearLayout_contenido_producto_2 = (LinearLayout) findViewById(R.id.linearLayout_contenido_producto_2);
		// Oculta el layout
		linearLayout_contenido_producto_1.setVisibility(View.INVISIBLE);
		linearLayout_contenido_producto_2.setVisibility(View.INVISIBLE);
		// Ajusta el tamaño de los contenidos según la orientación
        set_contenido_layouts_size();
        
        // Set before the request starts so that a failure without a more specific cause still has
        // a message to show.
        error_msg = getString(R.string.error_conexion);
		
		// WS
		if(NetworkState.verificar_conexion(this) == true){
			get_detalleProducto();
		}
		else{
			ToastExpander.showFor(Toast.makeText(this, getString(R.string.error_sin_conexion), Toast.LENGTH_SHORT), 1500L);
		}
	}
	
	private void get_detalleProducto(){
		
		// Asks the catalogue service for product detail by SKU only. The IUPC key is sent empty.
		String web_service = "WSCatalogo";
		String soap_method = "catalogoDetalle";
		
		ArrayList<Parametro> soap_params = new ArrayList<Parametro>();
		
		soap_params.add(new Parametro("location", WebServer.LOCATION));
		soap_params.add(new Parametro("keySKU", idItem));
		soap_params.add(new Parametro("keyIUPC", ""));
		
		soap_request = new OpSoapRequestOD(new OpSoapRequestInterface(),web_service, soap_method, soap_params);
		// soap_request is assigned before execute, which matters because execute triggers
		// context_onPreExecute and the dialog's cancel listener refers to this field.
		soap_request.execute((Bundle[])null);
	}
	
	/**
	 * Receives the request's lifecycle callbacks. The dialog shown on start is dismissed on every
	 * outcome before either the data or the error toast is shown.
	 */
	private class OpSoapRequestInterface implements InterfaceContextAsyncTask{
		
		public void context_onPreExecute(){
			showDialog();
		}
		
		public void context_onPostExecute(boolean success, Object response){
			if(success == true && response != null){
				if(process_result(response) == true){
					dismissDialog();
					show_data();
				}
				else{
					dismissDialog();
					show_error();
				}
			}
			else{
				dismissDialog();
				show_error();
			}
		}
	}
	
	/**
	 * Turns the raw SOAP reply into producto and returns true only when parsing yields a product.
	 * Every failure path leaves a specific message in error_msg instead. The first property is
	 * expected to be either "00:Exitoso|" followed by pipe-separated fields, the literal
	 * "anyType{}" for an empty reply, or "code:text" for a service error.
	 */
	public boolean process_result(Object response){
		boolean resultado = false;
		try
		{
			String resultado_webService = ((SoapObject)response).getProperty(0).toString().trim();
			if (resultado_webService.startsWith("00:Exitoso|"))
			{
				// replaceFirst takes a regex, where "|" means alternation, so this removes only
				// "00:Exitoso" and leaves the pipe. For example, "00:Exitoso|A|B|" becomes
				// "|A|B|", the next check makes it "A|B|", and the trailing check yields "A|B".
				resultado_webService = resultado_webService.replaceFirst("00:Exitoso|", "");
				if (resultado_webService.startsWith("|"))
					resultado_webService = resultado_webService.substring(1, resultado_webService.length());
				
				if (resultado_webService.endsWith("|"))
					resultado_webService = resultado_webService.substring(0, resultado_webService.length() - 1);
				
				producto = ParserProductoDetalle.getObject(resultado_webService, this);
				
				if(producto == null){
					error_msg = getString(R.string.error_ws_error_respuesta);
				}
				else{
					resultado = true;
				}
				
			}
			else
			{
				if (resultado_webService.equalsIgnoreCase("anyType{}"))
					error_msg = getString(R.string.error_ws_articulo_no_encontrado);
				else
				{
					// Takes the text before the first colon as the error code. A reply with no
					// colon makes indexOf return -1, substring throws, and the catch below falls
					// back to the generic response error.
					String error_code = resultado_webService.substring(0, resultado_webService.indexOf(":"));
					error_msg = WSCatalogo.errorType(error_code);
				}
			}
		}
		catch(Exception e)
		{
			error_msg = getString(R.string.error_ws_error_respuesta);
		}
		
		return resultado;
	}
	
	private void show_error(){
		ToastExpander.showFor(Toast.makeText(this, error_msg, Toast.LENGTH_SHORT), 1500L);
	}
	
	/**
	 * Cancelling the spinner with the back key stops the request and closes the whole screen,
	 * because without data there is nothing to show or edit.
	 */
	private void showDialog(){
		progress_dialog = new ProgressDialog(this);
		progress_dialog.setMessage(getString(R.string.msg_procesando));
		progress_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress_dialog.setCancelable(true);
		progress_dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			public void onCancel(DialogInterface dialog){
				soap_request.cancel(true);
				CarritoDetalleActivity.this.finish();
			}
		});
		progress_dialog.show(); 
	}
		
	/**
	 * Assumes showDialog already ran, since progress_dialog is only created there.
	 */
	private void dismissDialog(){
        if(progress_dialog.isShowing()){ 
        	progress_dialog.dismiss(); 
        }
	}
	
	private void show_data(){
		
		// Muestra el contenido ocultado (esto evita mostrar el producto en ceros y sin imagen cuando hace la peticion y aun no
		// trae los datos)
		linearLayout_contenido_producto_1.setVisibility(View.VISIBLE);
		linearLayout_contenido_producto_2.setVisibility(View.VISIBLE);
		
		// Cargar imagen
		if(NetworkState.verificar_conexion(this))
		{
			new LoadImage().execute();
		}
		// TXT_NOMBRE
		TextView txt_nombre = (TextView) findViewById(R.id.txt_name);
		txt_nombre.setText(producto.name);
		// Precio
		TextView txt_item_price = (TextView) findViewById(R.id.txt_item_price);
		txt_item_price.setText(producto.price);
		// idProduct
		TextView txt_item_idProduct = (TextView) findViewById(R.id.txt_item_idProduct);
		// Stock above zero shows the available count next to the product number. Otherwise a
		// not-available notice is shown, and validar_entradas will also refuse any change.
		if(producto.qty > 0 ){
			txt_item_idProduct.setText(getString(R.string.txt_item_numero) + producto.idProduct + "   ("+ producto.qty+")");
		}
		else{
			txt_item_idProduct.setText(getString(R.string.txt_item_numero) + producto.idProduct + "   " + getString(R.string.txt_articulo_no_disponible));
		}
		
		// Quantity
		editText_quantity = (EditText) findViewById (R.id.editText_quantity);
		editText_quantity.setText(qty);
		// Gaining focus clears the prefilled quantity so the user types a fresh value. An empty
		// field is then rejected by validar_entradas.
		editText_quantity.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus){
		        if (hasFocus) {
		        	editText_quantity.setText("");
		        }
			}
		  });
		
		// Rating
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/FontAwesome.ttf");
		TextView txt_item_calificacion = (TextView) findViewById(R.id.txt_item_calificacion);
		txt_item_calificacion.setTypeface(font);
		// Always five icons from the FontAwesome asset font. The product data does not affect this
		// rating.
		txt_item_calificacion.setText(getString(R.string.catalogo_calificacion_icon)+getString(R.string.catalogo_calificacion_icon)+
				getString(R.string.catalogo_calificacion_icon)+getString(R.string.catalogo_calificacion_icon)+
				getString(R.string.catalogo_calificacion_icon));		
		
		// Promocion
		if(producto.tipo_promocion == PromocionType.PAGO_TARJETA){
			// Seleccion de promociones
			// Para poder poner el valor <NINGUNA> al inicio en el popup de promociones a seleccionar
			producto.idPromotion = ";" + producto.idPromotion;
			producto.descriptionPromotion = getString(R.string.txt_ninguna)+";" + producto.descriptionPromotion;
			// Se obtienen los valores de las promociones (suponiendo el string : valor1;valor2;valor3
			idPromociones  = producto.idPromotion.split(";");
			valorPromociones  = producto.descriptionPromotion.split(";");			
			// Marca la promoción con la que el artículo ya está en el carrito
			for(int i=0; i < idPromociones.length; i++){
				// Obtiene una instancia a User Session
				ODSession OD_session = new ODSession(this);
				if(OD_session.existsItemOnUserCartItemsWithPromoCard_detail(producto.idProduct, idSequence, valorPromociones[i], idPromociones[i])){
					indexPromocion = i;
					indexPromocionStart = i;
					TextView txt_item_promocion_label = (TextView) findViewById(R.id.txt_item_promocion_label);
					txt_item_promocion_label.setVisibility(View.VISIBLE);
					txt_item_promocion_label.setText(getString(R.string.txt_promocion_dos_puntos)+valorPromociones[indexPromocion]);
				}
			}
			Button button_promociones = (Button)findViewById(R.id.button_promociones);
			button_promociones.setVisibility(View.VISIBLE);
			button_promociones.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					select_promocion();
				}
			});
		}
		else{
			// Other promotion types get one empty option, so index 0 stays valid when
			// request_reInsertar reads the arrays.
			idPromociones = new String[1];
			idPromociones[0] = "";
			valorPromociones = new String[1];
			valorPromociones[0] = "";
			// Muestra el valor de la promocion si es que tiene
			if(producto.descriptionPromotion.length() > 0){
				TextView txt_item_promocion_label = (TextView) findViewById(R.id.txt_item_promocion_label);
				txt_item_promocion_label.setVisibility(View.VISIBLE);
				txt_item_promocion_label.setText(getString(R.string.txt_promocion_dos_puntos)+ producto.descriptionPromotion);
			}
		}
		
		// BOTON ACEPTAR
		Button button_aceptar = (Button) findViewById(R.id.button_aceptar);
		button_aceptar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				request_cambios();
			}
		});
		
		// BOTON ELIMINAR
		Button button_eliminar = (Button) findViewById(R.id.button_eliminar);
		button_eliminar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				request_eliminar();
			}
		});
		
		// TAB DESCRIPCION
		txt_tabs = (TextView) findViewById(R.id.txt_tabs);
		txt_tabs.setText(producto.description);
		// BOTON DESCRIPCION
		button_descripcion = (Button) findViewById(R.id.button_descripcion);
		button_descripcion.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				show_description();
			}
		});
		
		// BOTON COMENTARIOS
		button_comentarios = (Button) findViewById(R.id.button_comentarios);
		button_comentarios.setVisibility(View.VISIBLE);
		button_comentarios.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				show_comments();
			}
		});
		
		button_mandar_email = (Button) findViewById(R.id.button_mandar_email);
		button_mandar_email.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendEmail();
			}
		});
		
	}
	
	/**
	 * Downloads the product picture off the UI thread. onPostExecute runs on the UI thread, so the
	 * bitmap is placed there and the picture becomes tappable for zoom only when the download
	 * succeeded.
	 */
	private class LoadImage extends AsyncTask<Bundle , Void, Bundle> {
		
        public LoadImage() {
        }

        @Override
        protected Bundle doInBackground(Bundle ...params) {
        	// The bitmap is stored on producto itself, so show_image can pass it along with the
        	// product.
        	producto.image_downloaded = fetchImage(producto.image);
            return null;
        }

        @Override
        protected void onPostExecute(Bundle result) {
        	
    		super.onPostExecute(result);
    		
    		if(producto.image_downloaded != null){
    			ImageView imageView_product = (ImageView) findViewById(R.id.imageView_product);
    			try{
    				imageView_product.setImageBitmap(producto.image_downloaded);
        			imageView_product.setOnClickListener(new View.OnClickListener() {
        				public void onClick(View v) {
        					show_image();
        				}
        			});
        		} catch(Exception e) {
        			
        		}
    			
    		}
    	
        }
        
    }
	
	/**
	 * Returns null for a null path and for any failure while opening or reading the URL.
	 * BitmapFactory.decodeStream also returns null for data it cannot decode, so callers must
	 * check for null.
	 */
	private Bitmap fetchImage(String path){
		Bitmap bitmap =  null;
		try
		{
			if(path != null){
				URL url = new URL(path);
				InputStream in = (InputStream) url.getContent();
				bitmap =BitmapFactory.decodeStream(in);
				in.close();
			}
		}
		catch(Exception e)
		{
			
		}
		
		return bitmap;
	}

	/**
	 * Opens a single-choice list of the promotion texts with the current choice marked. Picking
	 * one updates the label and indexPromocion but sends nothing; the change only reaches the cart
	 * when Accept is pressed.
	 */
	private void select_promocion(){
		
		List<String> items_list = new ArrayList<String>();
		
		Collections.addAll(items_list, valorPromociones);
		
		CheckListAdapter adapter = new CheckListAdapter(CarritoDetalleActivity.this, items_list);
		
		// 1. Instantiate an AlertDialog.Builder with its constructor
		AlertDialog.Builder builder = new AlertDialog.Builder(CarritoDetalleActivity.this);
				
		builder.setSingleChoiceItems(adapter, indexPromocion, new DialogInterface.OnClickListener() {
											
			public void onClick(DialogInterface dialog, int item) {
						
				// Set the value
				TextView txt_item_promocion_label = (TextView) findViewById(R.id.txt_item_promocion_label);
				// Compares against the same "none" string that show_data put at index 0, so
				// choosing it hides the label.
				if(valorPromociones[item].equalsIgnoreCase(getApplicationContext().getString(R.string.txt_ninguna))){
					txt_item_promocion_label.setVisibility(View.GONE);
					txt_item_promocion_label.setText("");
				}
				else{
					txt_item_promocion_label.setVisibility(View.VISIBLE);
					txt_item_promocion_label.setText("* " + valorPromociones[item]);
				}
				// Se coloca el indice de la promoción seleccionada
				indexPromocion = item;	
				dialog.dismiss();
						
			}
		});
		
		// 2. Get the AlertDialog from create()
		AlertDialog alert = builder.create();
				
		alert.show();
	}
	
	/**
	 * Row adapter for the promotion dialog. It inflates a fresh check_item row for every position
	 * and ignores convertView. A row is checked when its position equals the activity's
	 * indexPromocion.
	 */
	public class CheckListAdapter extends ArrayAdapter<String> {

	    public CheckListAdapter(Activity activity, List<String> items_list) {
	        super(activity, 0, items_list);
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	
	        Activity activity = (Activity) getContext();
	        
	        // Get layout inflater
	        View rowView = activity.getLayoutInflater().inflate(R.layout.check_item, null);
	        
	        // Get string item
	        String item = getItem(position);
	        
	        CheckedTextView txt_item = (CheckedTextView)rowView.findViewById(R.id.txt_item); 
	        txt_item.setText(item);
	        
	        if(position == indexPromocion)
	        	txt_item.setChecked(true);
	        else
	        	txt_item.setChecked(false);
	       
	        return rowView;
	    }
	}
	
	/**
	 * Sends at most one request. Quantity and promotion both changed, or only the promotion, go to
	 * the re-insert request, which carries the new quantity as well. Only quantity goes to the
	 * quantity update. No change just closes the screen. For example, cart quantity "3", user
	 * types "5", promotion untouched: the quantity update runs.
	 */
	private void request_cambios(){
		if(validar_entradas()){
			boolean request_update_quantity = false;
			boolean request_update_promo = false;
			
			// Validaciones para saber si se puede modificar la cantidad y/o promoción de
			// un producto existente
			if(!editText_quantity.getText().toString().trim().equalsIgnoreCase(qty)){
				request_update_quantity = true;
			}
			
			// For card-payment products show_data prefixed idPromotion with ";", so this length
			// check passes for them even when the service sent no ids.
			if(producto.idPromotion.length() > 0){
				// Para PAGO CON TARJETA y se hayan realizado cambios 
				if(producto.tipo_promocion == PromocionType.PAGO_TARJETA){
					if(indexPromocion != indexPromocionStart){
						request_update_promo = true;
					}
				}
			}
			if(request_update_quantity && request_update_promo){
				request_reInsertar();
			}
			else if(request_update_quantity){
				request_updateCantidad();
			}
			else if(request_update_promo){
				request_reInsertar();
			}
			else{
				CarritoDetalleActivity.this.finish();
			}			
		}
	}
	
	/**
	 * Returns true only when the product is in stock, the field is not empty, and the value is
	 * nonzero and no greater than the stock. Each rejection shows its own toast for two seconds.
	 * BigInteger is used so long digit strings compare without overflowing an int. For example,
	 * with stock 4, "5" is refused as over the limit and "0" as zero.
	 */
	private boolean validar_entradas(){
		
		boolean resultado = false;
		
		if(producto.qty > 0)
		{
			if(editText_quantity.getText().toString().trim().length()!=0)
			{
				// El usuario no puede ingresar cantidad 0
				if(new BigInteger(editText_quantity.getText().toString().trim()).signum()!=0)
				{
					if(new BigInteger(editText_quantity.getText().toString().trim()).compareTo(BigInteger.valueOf(producto.qty))<=0)
					{
						resultado = true;
					}
					else
					{
						// Muestra mensaje diciendo que se ingrese una cantidad menor o igual a la cantidad disponible
						Toast toast = Toast.makeText(getApplicationContext(),getString(R.string.error_cantidad_mayor_a_disponible), Toast.LENGTH_SHORT);
						ToastExpander.showFor(toast, 2000L);
					}
				}
				else
				{
					// Muestra mensaje de notificacion para que ingrese una cantidad diferente de 0
					Toast toast = Toast.makeText(getApplicationContext(),getString(R.string.error_cantidad_cero_invalida), Toast.LENGTH_SHORT);
					ToastExpander.showFor(toast, 2000L);
				}
			}
			else{
				// Muestra mensaje de notificacion diciendo la cantidad es requerida
				Toast toast = Toast.makeText(getApplicationContext(),getString(R.string.error_cantidad_no_insertada), Toast.LENGTH_SHORT);
				ToastExpander.showFor(toast, 2000L);
			}
		}
		else{
			Toast toast = Toast.makeText(getApplicationContext(),getString(R.string.error_articulo_no_disponible), Toast.LENGTH_SHORT);
			ToastExpander.showFor(toast, 2000L);
		}
		
		return resultado;
	}
	
	// Request el cambio de promoción y/o la cantidad del producto
	private void request_reInsertar()
	{
		// Internet validation
		if(NetworkState.verificar_conexion(this)){
			// Obtiene una instancia a User Session
			ODSession OD_session = new ODSession(this);
			
			// Besides the new quantity, sends the previous one, the price and the selected
			// option's text and id taken from the parallel arrays at indexPromocion. The outcome
			// comes back through onActivityResult.
			Intent intent = new Intent(this, CarritoUpdatePromoItemRequestActivity.class);
			// Se mandan los datos necesarios a la actividad
			intent.putExtra("idClient", OD_session.getIdClient());
    		intent.putExtra("idUser", OD_session.getIdUser());
    		intent.putExtra("idItem", producto.idProduct);	
    		intent.putExtra("idSequence", idSequence);
    		intent.putExtra("qty", editText_quantity.getText().toString().trim());	
    		intent.putExtra("qty_prev", qty);
    		intent.putExtra("price", producto.price);			
			intent.putExtra("descriptionPromotion", valorPromociones[indexPromocion]);
			intent.putExtra("idPromotion", idPromociones[indexPromocion]);
			intent.putExtra("tipo_promocion", producto.tipo_promocion);
			// Se hace el request
			startActivityForResult(intent, 0);
		}
		else
		{
			ToastExpander.showFor(Toast.makeText(this, getString(R.string.error_sin_conexion), Toast.LENGTH_SHORT), 1500L);
		}
	}
	
	private void request_updateCantidad()
	{
		// Internet validation
		if(NetworkState.verificar_conexion(this)){
			// Obtiene una instancia a User Session
			ODSession OD_session = new ODSession(this);
			
			// Same identifiers as the re-insert request but without price or promotion data, since
			// only the quantity changes.
			Intent intent = new Intent(this, CarritoUpdateQtyItemRequestActivity.class);
			// Se mandan los datos necesarios a la actividad
			intent.putExtra("idClient", OD_session.getIdClient());
    		intent.putExtra("idUser", OD_session.getIdUser());
    		intent.putExtra("idItem", producto.idProduct);	
    		intent.putExtra("idSequence", idSequence);
    		intent.putExtra("qty", editText_quantity.getText().toString().trim());	
    		intent.putExtra("qty_prev", qty);
			// Se hace el request
			startActivityForResult(intent, 0);
		}
		else
		{
			ToastExpander.showFor(Toast.makeText(this, getString(R.string.error_sin_conexion), Toast.LENGTH_SHORT), 1500L);
		}
	}
	
	private void request_eliminar()
	{	
		// Internet validation
		if(NetworkState.verificar_conexion(this)){
			// Obtiene una instancia a User Session
			ODSession OD_session = new ODSession(this);
			
			Intent intent = new Intent(this, CarritoDeleteItemRequestActivity.class);
			// Se mandan los datos necesarios a la actividad
			intent.putExtra("idClient", OD_session.getIdClient());
    		intent.putExtra("idUser", OD_session.getIdUser());
    		intent.putExtra("idItem", producto.idProduct);	
    		intent.putExtra("idSequence", idSequence);
    		// Sends the cart's stored quantity, not whatever is typed in the field.
    		intent.putExtra("qty", qty);		
			// Se hace el request
			startActivityForResult(intent, 0);
		}
		else
		{
			ToastExpander.showFor(Toast.makeText(this, getString(R.string.error_sin_conexion), Toast.LENGTH_SHORT), 1500L);
		}
	}

	

	/**
	 * Description, comments and email share one text view as tabs. Each handler swaps its text
	 * where it has one and marks only its own button as selected.
	 */
	private void show_description(){
		txt_tabs.setText(producto.description);
		button_descripcion.setBackgroundResource(R.drawable.tab_bg_selected);
		button_comentarios.setBackgroundResource(R.drawable.tab_bg_unselected);
		button_mandar_email.setBackgroundResource(R.drawable.tab_bg_unselected);
	}
	
	private void show_comments(){
		txt_tabs.setText(producto.comments);
		button_descripcion.setBackgroundResource(R.drawable.tab_bg_unselected);
		button_comentarios.setBackgroundResource(R.drawable.tab_bg_selected);
		button_mandar_email.setBackgroundResource(R.drawable.tab_bg_unselected);
	}
	
	/**
	 * Needs a session: with a client id and a connection it starts the email request for this SKU.
	 * Without a client id it opens the login popup and explains why. The extra key here is
	 * "idCliente", unlike "idClient" in the cart requests.
	 */
	private void sendEmail(){
		button_descripcion.setBackgroundResource(R.drawable.tab_bg_unselected);
		button_comentarios.setBackgroundResource(R.drawable.tab_bg_unselected);
		button_mandar_email.setBackgroundResource(R.drawable.tab_bg_selected);
		// Obtiene una instacia ODSession para mantener y compartir los datos de sesion de usuario
		ODSession odSession = new ODSession(getApplicationContext());
		
		// Si se encuentra en sesion que lo envie de lo contrario que le muestre una notificacion diciendole que necesita una sesion
		if(odSession.getIdClient() != null){
			// Se obtiene el estado de la red
			if (NetworkState.verificar_conexion(this)) {
				Intent intent = new Intent(getApplicationContext(), SendEmailDescriptProductRequestActivity.class);
								
				// Se envian los datos necesarios al request
				intent.putExtra("idCliente", odSession.getIdClient());
				intent.putExtra("sku", producto.idProduct);
				
				startActivity(intent);
			} else {
				// Se muestra un mensaje diciendo que no exite conexión
				Toast toast = Toast.makeText(getApplicationContext(),
						getString(R.string.error_sin_conexion), Toast.LENGTH_SHORT);
				ToastExpander.showFor(toast, 1500L);
			}
		}else{				
			Intent intent = new Intent(getApplicationContext(), PopupLoginActivity.class);
			startActivity(intent);
			// Notificación diciendole que necesita un sesión
			Toast toast = Toast.makeText(this, getString(R.string.error_necesita_sesion), Toast.LENGTH_SHORT);
			ToastExpander.showFor(toast, 1500L);
		}		
	}

	private void show_image(){
		Intent intent = new Intent(this, PopupImageZoomActivity.class);
	
		// The product, including any downloaded bitmap, travels as an Intent extra, so
		// ProductoDetalle must remain Serializable or Parcelable for this call to compile.
		intent.putExtra("producto", producto);
		
		startActivity(intent);
	}
	
	/**
	 * Splits the parent content area between the two halves, stacked in portrait and side by side
	 * in landscape, using percentage integer resources. If the portrait resources held 40 and 60
	 * and the content height were 1000, half 1 would get 400, and half 2 would get 600 with a top
	 * margin of 400 so it sits below. Integer division truncates.
	 */
	private void set_contenido_layouts_size()
    {
		if(linearLayout_contenido != null)
		{
				Display display = getWindowManager().getDefaultDisplay();	
				
				Point size = DeviceInfo.getDisplaySize(display);
				int contenido_w =  size.x;
				
				android.widget.LinearLayout.LayoutParams params_contenido = (android.widget.LinearLayout.LayoutParams) linearLayout_contenido.getLayoutParams();
				// The height comes from the parent's layout params, not from a measured size.
				int contenido_h = params_contenido.height;
				
				if(DeviceInfo.is_portrait(this))
				{
					int contenido_p1_w = contenido_w;
					int contenido_p1_h = contenido_h * getResources().getInteger(R.integer.catalogo_producto_ll_contenido_producto_1_port_h_pert_int) / 100;
					
					int contenido_p2_w = contenido_w;
					int contenido_p2_h = contenido_h * getResources().getInteger(R.integer.catalogo_producto_ll_contenido_producto_2_port_h_pert_int) / 100;
	
					// contenido_producto_1
			        RelativeLayout.LayoutParams params_contenido_p1 = (RelativeLayout.LayoutParams) linearLayout_contenido_producto_1.getLayoutParams();
			        		        
			        params_contenido_p1.width = contenido_p1_w;
			        params_contenido_p1.height = contenido_p1_h;
			        params_contenido_p1.setMargins(0, 0, 0, 0);
			        
			        linearLayout_contenido_producto_1.requestLayout();
					
					// contenido_producto_2
			        RelativeLayout.LayoutParams params_contenido_p2 = (RelativeLayout.LayoutParams) linearLayout_contenido_producto_2.getLayoutParams();
			        		        
			        params_contenido_p2.width = contenido_p2_w;
			        params_contenido_p2.height = contenido_p2_h;
			        params_contenido_p2.setMargins(0, contenido_p1_h, 0, 0);
			        
			        linearLayout_contenido_producto_2.requestLayout();
					
				}
				else
				{
					// In landscape the widths are percentages of the display width. Half 2's left
					// margin equals half 1's width, so with 1280 and 50% it starts at x = 640. Its
					// top margin dimension is subtracted from its height.
					int contenido_p1_w = contenido_w * getResources().getInteger(R.integer.catalogo_producto_ll_contenido_producto_1_land_w_pert_int)/100;
					int contenido_p1_h = contenido_h;
					
					int contenido_p2_w = contenido_w * getResources().getInteger(R.integer.catalogo_producto_ll_contenido_producto_2_land_w_pert_int) / 100;
					int contenido_p2_h = contenido_h - (int)getResources().getDimension(R.dimen.catalogo_producto_ll_contenido_producto_2_land_mt);
	
					// contenido_producto_1
			        RelativeLayout.LayoutParams params_contenido_p1 = (RelativeLayout.LayoutParams) linearLayout_contenido_producto_1.getLayoutParams();
			        		        
			        params_contenido_p1.width = contenido_p1_w;
			        params_contenido_p1.height = contenido_p1_h;
			        params_contenido_p1.setMargins(0, 0, 0, 0);
			        
			        linearLayout_contenido_producto_1.requestLayout();
					
					// contenido_producto_2
			        RelativeLayout.LayoutParams params_contenido_p2 = (RelativeLayout.LayoutParams) linearLayout_contenido_producto_2.getLayoutParams();
			        		        
			        params_contenido_p2.width = contenido_p2_w;
			        params_contenido_p2.height = contenido_p2_h;
			        params_contenido_p2.setMargins(contenido_p1_w, (int)getResources().getDimension(R.dimen.catalogo_producto_ll_contenido_producto_2_land_mt), 0, 0);
			        
			        linearLayout_contenido_producto_2.requestLayout();
				}
		}
	}
	
	
	 /**
	  * Android delivers this only when the activity handles configuration changes itself. The
	  * layout split is then redone for the new orientation.
	  */
	 public void onConfigurationChanged(Configuration newConfig)
	 {
		 super.onConfigurationChanged(newConfig);
		 
		 set_contenido_layouts_size();
	 }
	
	 
	/**
	 * Dispatches on resultCode alone; requestCode is ignored, so the scan results and the cart
	 * request results share this path.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		
		if (resultCode == OnActivityResultCodes.SCAN_RESULT)
		{
			String result = data.getStringExtra("SCAN_RESULT");
			
			search_scannerResult(result);
		}
		else
		if(resultCode == OnActivityResultCodes.SCAN_CLOSED)
		{
			// Do nothing
		}
		else if (resultCode == OnActivityResultCodes.CLOSE)
		{
			// On CLOSE the current cart screen is told through its static handler, a new cart
			// screen is started, and this one finishes, so the cart reopens with the updated data.
			CarritoActivity.handler_close.sendEmptyMessage(0);
			
			Intent intent = new Intent(this, CarritoActivity.class);
			startActivity(intent);
			
			CarritoDetalleActivity.this.finish();
		}
		else
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
		
	}
	
	public void goTo_cart()
	{
		// do nothing
	}
	
	@Override
	public void onStart() {
	  super.onStart();
	  // activityStart and activityStop are paired in onStart and onStop so the analytics tracker
	  // measures the time this screen is visible.
	  EasyTracker.getInstance().activityStart(this); 
	}
	 
	@Override
	public void onStop() {
	 super.onStop();
	 EasyTracker.getInstance().activityStop(this);
	}
	
}
