/*
 * Shows the detail screen for one catalog product. On creation it reads the sku, iupc and title
 * extras and, if the network is up, calls the WSCatalogo catalogoDetalle SOAP method through
 * OpSoapRequestOD. The inner callback shows a cancelable progress dialog, then process_result
 * parses the pipe-delimited reply into a ProductoDetalle that show_data renders, with the image
 * fetched on a background task. The product, the two promotion arrays and the selected promotion
 * index are shared state, read later by the promotion picker, the add-to-cart checks and the cart
 * request. Results from the cart request and the scanner come back through onActivityResult.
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
import mx.sellevel.officedepot.mx.requests.AddToCartRequestActivity;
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
 * The bar and menu setup, cart counter refresh, checkout navigation, scanner search and
 * linearLayout_contenido are inherited from MenuActivity. Toasts here are built with makeText and
 * passed to ToastExpander.showFor rather than shown directly.
 */
@SuppressLint("ShowToast")
public class CatalogoProductoActivity extends MenuActivity
{
	public final String TAG = "CatalogoProducto";
	
	/**
	 * Product keys taken from the launching intent. Either may be empty, and both are sent
	 * unchanged as keySKU and keyIUPC.
	 */
	private String sku;
	private String iupc;
	private String title;
	/**
	 * Set to the connection error in onCreate and replaced by process_result when the reply is
	 * bad. show_error displays whatever value it holds at that moment.
	 */
	private String error_msg = "";
	
	private LinearLayout linearLayout_contenido_producto_1;
	private LinearLayout linearLayout_contenido_producto_2;
	
	private EditText editText_quantity;
	/**
	 * Parallel to valorPromociones: entry i here is the promotion id sent to the cart, and entry i
	 * there is the label shown in the picker. Both arrays are filled in show_data.
	 */
	private String[] idPromociones;
	private String[] valorPromociones;
	/**
	 * Index into both promotion arrays, shared by the picker adapter, the dialog and
	 * request_addToCart. For card-payment promotions, index 0 is the prepended "none" entry.
	 */
	private int indexPromocion = 0;
	/**
	 * Sent to AddToCartRequestActivity as the buy extra. The add-to-cart button resets it to false
	 * before each request.
	 */
	private boolean buy = false;
	
	private TextView txt_tabs;
	
	private Button button_descripcion;
	private Button button_comentarios;
	private Button button_mandar_email;
	
	/**
	 * Stays null until process_result succeeds. Every method that reads it runs after show_data,
	 * because show_data creates the listeners and the image task that lead to those methods.
	 */
	private ProductoDetalle producto;
	
	private ProgressDialog progress_dialog;
	/**
	 * Kept in a field so the progress dialog's cancel listener can cancel the running request.
	 */
	private OpSoapRequestOD soap_request;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.catalogo_producto);
		set_barra(true, true, false, false, savedInstanceState);
		set_menu();
		
		//OBTENER PARAMETROS
		Bundle parametros = getIntent().getExtras();
		// With no extras at all, the code falls back to empty keys and the default detail title.
		if(parametros != null)
		{
			if(parametros.getString("sku") != null)
			{
				sku = parametros.getString("sku");
			}
			else
			{
				sku = "";
			}
			
			if(parametros.getString("iupc") != null)
			{
				iupc = parametros.getString("iupc");
			}
			else
			{
				iupc = "";
			}
			
			// The null test uses getSerializable, but the value is then read with getString, so
			// the extra must be a String to show as the title.
			if(parametros.getSerializable("title") != null)
			{
				title = parametros.getString("title");
			}
			else
			{
				title = getString(R.string.txt_titulo_detalle_producto);
			}
		}
		else
		{
			sku = "";
			iupc = "";
			title = getString(R.string.txt_titulo_detalle_producto);
		}
		
		linearLayout_contenido_producto_1 = (LinearLayout) findViewById(R.id.linearLayout_contenido_producto_1);
		linearLayout_contenido_producto_2 = (LinearLayout) findViewById(R.id.linearLayout_contenido_producto_2);
		// Both panels stay hidden until a product has been parsed. show_data makes them visible,
		// so a failed load leaves the screen blank apart from the title.
		linearLayout_contenido_producto_1.setVisibility(LinearLayout.INVISIBLE);
		linearLayout_contenido_producto_2.setVisibility(LinearLayout.INVISIBLE);
		// Called after both panels are looked up, because it rewrites their layout params.
		set_contenido_layouts_size();
		
		TextView txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(title);
		
		// Default message shown if the request fails before process_result can set a more specific
		// one.
		error_msg = getString(R.string.error_conexion);
		
		// Without a connection no request is made and no dialog appears; only a toast is shown.
		if(NetworkState.verificar_conexion(this) == true)
		{
			get_producto();
		}
		else
		{
			Toast toast = Toast.makeText(this, getString(R.string.error_sin_conexion), Toast.LENGTH_SHORT);
			ToastExpander.showFor(toast, 1500);
		}
	}
	
	private void get_producto()
	{
		String web_service = "WSCatalogo";
		String soap_method = "catalogoDetalle";
		
		ArrayList<Parametro> soap_params = new ArrayList<Parametro>();
		soap_params.add(new Parametro("location", WebServer.LOCATION));
		soap_params.add(new Parametro("keySKU", sku));
		soap_params.add(new Parametro("keyIUPC", iupc));
		
		// The callback object links the task's pre- and post-execute steps to this activity's
		// dialog and rendering methods.
		soap_request = new OpSoapRequestOD(new OpSoapRequestInterface(), web_service, soap_method, soap_params);
		soap_request.execute((Void) null);
	}
	
	//DEBE REGRESAR TRUE PARA MOSTRAR EL RESULTADO
	public boolean process_result(Object response)
	{
		// Returns true only when the reply has the success prefix and the parser returns a
		// product. Every other path leaves this false and stores a message in error_msg for
		// show_error.
		boolean success = false;
		
		try
		{
			// Any failure here, such as a response that is not a SoapObject, falls through to the
			// generic catch.
			String resultado = ((SoapObject) response).getProperty(0).toString().trim();
			
			if(resultado.startsWith("00:Exitoso|"))
			{
				// The pattern is a regular expression, so the pipe acts as alternation and only
				// "00:Exitoso" is removed. For example, "00:Exitoso|A|B|" becomes "|A|B|", and the
				// two trims below turn it into "A|B" for the parser.
				resultado = resultado.replaceFirst("00:Exitoso|", "");
				
				//QUITAR CARACTERES EXTRA
				if(resultado.startsWith("|"))
				{
					resultado = resultado.substring(1, resultado.length());
				}
				
				if(resultado.endsWith("|"))
				{
					resultado = resultado.substring(0, resultado.length() - 1);
				}
				//****
				
				this.producto = ParserProductoDetalle.getObject(resultado, this);
				
				// The parser returning null is treated as a malformed reply, not as a missing
				// product.
				if(this.producto == null)
				{
					error_msg = getString(R.string.error_ws_error_respuesta);
				}
				else
				{
					success = true;
				}
			}
			else
			{
				// A reply of "anyType{}" is treated as an empty result, which means the article
				// was not found.
				if(resultado.equalsIgnoreCase("anyType{}"))
				{
					error_msg = getString(R.string.error_ws_articulo_no_encontrado);
				}
				else
				{
					// Error replies are expected as "code:text", and the code before the first
					// colon is mapped to a message; for example, "05:xyz" looks up "05". If there
					// is no colon, indexOf gives -1, substring throws, and the catch sets the
					// generic message.
					String error_code = resultado.substring(0, resultado.indexOf(":"));
					error_msg = WSCatalogo.errorType(error_code);
				}
			}
		}
		catch(Exception e)
		{
			error_msg = getString(R.string.error_ws_error_respuesta);
		}
		
		return success;
	}
	
	private void show_error()
	{
		Toast toast = Toast.makeText(this, error_msg, Toast.LENGTH_SHORT);
		ToastExpander.showFor(toast, 1500);
	}
	
	private void showDialog()
	{
		progress_dialog = new ProgressDialog(this);
		progress_dialog.setMessage(getString(R.string.msg_procesando));
		progress_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Cancelling the dialog also cancels the SOAP task and closes the screen, since there
		// would be no product to show.
		progress_dialog.setCancelable(true);
		progress_dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				soap_request.cancel(true);
				finish();
			}
		});
		progress_dialog.show();
	}
	
	private void dismissDialog()
	{
		// progress_dialog is created in context_onPreExecute, which runs before the post-execute
		// step that calls this.
		if(progress_dialog.isShowing() == true)
		{
			progress_dialog.dismiss();
		}
	}
	
	private void show_data()
	{
		// The panels are revealed first so the fields filled below are visible as soon as the
		// method returns.
		linearLayout_contenido_producto_1.setVisibility(LinearLayout.VISIBLE);
		linearLayout_contenido_producto_2.setVisibility(LinearLayout.VISIBLE);
		
		//OBTENER IMAGEN (inicializar clase)
		if(NetworkState.verificar_conexion(this) == true)
		{
			LoadImage load_image = new LoadImage();
			load_image.execute();
		}
		//**********************************
		
		TextView txt_nombre = (TextView) findViewById(R.id.txt_name);
		txt_nombre.setText(producto.name);
		
		TextView txt_item_price = (TextView) findViewById(R.id.txt_item_price);
		txt_item_price.setText(producto.price);
		
		TextView txt_item_idProduct = (TextView) findViewById(R.id.txt_item_idProduct);
		// Stock above zero shows the quantity in parentheses; zero or less shows the "not
		// available" text instead.
		if(producto.qty > 0)
		{
			txt_item_idProduct.setText(getString(R.string.txt_item_numero) + producto.idProduct + "   (" + producto.qty + ")");
		}
		else
		{
			txt_item_idProduct.setText(getString(R.string.txt_item_numero) + producto.idProduct + "   " + getString(R.string.txt_articulo_no_disponible));
		}
		
		editText_quantity = (EditText) findViewById(R.id.editText_quantity);
		// Clears the quantity field each time it gains focus, so the user always types a fresh
		// amount.
		editText_quantity.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if(hasFocus == true)
				{
					editText_quantity.setText("");
				}
			}
		});
		
		//CALIFICACION **************************************************************************
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/FontAwesome.ttf");
		TextView txt_item_calificacion = (TextView) findViewById(R.id.txt_item_calificacion);
		txt_item_calificacion.setTypeface(font);
		// The rating is always five copies of the icon glyph, drawn with the FontAwesome typeface,
		// and does not depend on product data.
		txt_item_calificacion.setText(getString(R.string.catalogo_calificacion_icon) + getString(R.string.catalogo_calificacion_icon) + getString(R.string.catalogo_calificacion_icon) + getString(R.string.catalogo_calificacion_icon) + getString(R.string.catalogo_calificacion_icon)); //5
		//*************************************************************************************************************************************************************************************************************************************************************************************************************************************************
		
		//PROMOCION
		if(producto.tipo_promocion == PromocionType.PAGO_TARJETA)
		{
			// Prepending an empty id and the "none" label keeps both arrays aligned, with index 0
			// meaning no promotion. For example, ids "12;15" and labels "A;B" become ["", "12",
			// "15"] and [none, "A", "B"], because split keeps a leading empty string.
			producto.idPromotion = ";" + producto.idPromotion;
			producto.descriptionPromotion = getString(R.string.txt_ninguna) + ";" + producto.descriptionPromotion;
			idPromociones = producto.idPromotion.split(";");
			valorPromociones = producto.descriptionPromotion.split(";");
			
			//MOSTRAR BOTON SOLO PARA PROMOCIONES DE TIPO PAGO_TARJETA (PORQUE SI HAY ALGUN OTRO TIPO DE PROMOCION SE DEBE MOSTRAR EN OTRA PARTE)
			Button button_promociones = (Button) findViewById(R.id.button_promociones);
			button_promociones.setVisibility(Button.VISIBLE);
			button_promociones.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					select_promocion();
				}
			});
			//*******************************************************
		}
		else
		{
			// Single empty entries keep index 0 valid in request_addToCart for products without
			// card-payment promotions.
			idPromociones = new String[1];
			idPromociones[0] = "";
			
			valorPromociones = new String[1];
			valorPromociones[0] = "";
			
			//SI HAY ALGUNA PROMOCION QUE NO SEA DE TIPO PAGO_TARJETA, SE MUSTRA EN UN TEXTVIEW
			if(producto.descriptionPromotion.length() > 0)
			{
				TextView txt_item_promocion_label = (TextView) findViewById(R.id.txt_item_promocion_label);
				txt_item_promocion_label.setVisibility(TextView.VISIBLE);
				txt_item_promocion_label.setText(getString(R.string.txt_promocion_dos_puntos) + producto.descriptionPromotion);
			}
			//*************************************************************************
		}
		//*********
		
		//AGREGAR A CART
		LinearLayout linearLayout_button_addToCart = (LinearLayout) findViewById(R.id.linearLayout_button_addToCart);
		// The cart request started from this button is always a plain add, with buy set to false.
		linearLayout_button_addToCart.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				buy = false;
				addToCart();
			}
		});
		
		TextView txt_cart_icon = (TextView)findViewById(R.id.txt_cart_icon);
		txt_cart_icon.setText(getString(R.string.barra_txt_cart_counter_icon));
		txt_cart_icon.setTypeface(font);
		//************
		
		//TABS
		txt_tabs = (TextView) findViewById(R.id.txt_tabs);
		// The description is the tab shown first. The button backgrounds are only changed when a
		// tab is tapped.
		txt_tabs.setText(producto.description);
		
		button_descripcion = (Button) findViewById(R.id.button_descripcion);
		button_descripcion.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				show_description();
			}
		});
		
		button_comentarios = (Button) findViewById(R.id.button_comentarios);
		// The comments tab is made visible here, so it only appears after a product has loaded.
		button_comentarios.setVisibility(Button.VISIBLE);
		button_comentarios.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				show_comments();
			}
		});
		
		button_mandar_email = (Button) findViewById(R.id.button_mandar_email);
		button_mandar_email.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sendEmail();
			}
		});
		//*****
	}
	
	//OBTENER IMAGEN DEL PRODUCTO
	private Bitmap fetchImage(String path)
	{ 
		Bitmap bitmap = null;
		
		// A null path, or any failure to open or decode the stream, returns null; the caller
		// treats null as "no image".
		if(path != null)
		{
			try
			{ 
				InputStream in = (InputStream) new URL(path).getContent();
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			}
			catch (Exception ex)
			{
			}
		}
		
		return bitmap;
	}
	
	private class LoadImage extends AsyncTask<Bundle, Void, Bundle>
	{
		public LoadImage()
		{
		}
		
		@Override
		protected Bundle doInBackground(Bundle... params)
		{	
			// Runs on a worker thread. The bitmap is stored on the product itself so
			// PopupImageZoomActivity can receive it through the product extra.
			producto.image_downloaded = fetchImage(producto.image);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Bundle result)
		{
			super.onPostExecute(result);
			
			// The image and its zoom listener are set only when decoding produced a bitmap, so a
			// failed download leaves the view without a click action.
			if(producto.image_downloaded != null)
			{
				ImageView imageView_product = (ImageView) findViewById(R.id.imageView_product);
				
				try
				{
					imageView_product.setImageBitmap(producto.image_downloaded);
					imageView_product.requestLayout();
					
					//MANDAR A LLAMAR imagen en zoom
					imageView_product.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							show_image();
						}
					});
				}
				catch(Exception e)
				{
				}
			}
		}
	}
	//******************
	
	//PROMOCION ************************************************************************************************************************************************************
	public class CheckListAdapter extends ArrayAdapter<String>
	{
		public CheckListAdapter(Activity activity, List<String> list)
		{
			// The resource id 0 is never used for inflation because getView is overridden and
			// inflates check_item itself.
			super(activity, 0, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			Activity activity = (Activity)getContext();
			
			// A new row is inflated on every call and convertView is not reused; the promotion
			// list is expected to be short.
			View rowView = activity.getLayoutInflater().inflate(R.layout.check_item, null);
			
			String item = getItem(position);
			
			CheckedTextView txt_item = (CheckedTextView)rowView.findViewById(R.id.txt_item);
			txt_item.setText(item);
			
			// Only the row matching the current indexPromocion is shown checked, which mirrors the
			// selection passed to setSingleChoiceItems.
			if(position == indexPromocion)
			{
				txt_item.setChecked(true);
			}
			else
			{
				txt_item.setChecked(false);
			}
			
			return rowView;
		}
	}
	
	private void select_promocion()
	{
		List<String> list  = new ArrayList<String>();
		// The dialog lists the labels in valorPromociones, so a tapped position is also a valid
		// index into idPromociones.
		Collections.addAll(list, valorPromociones);
		
		CheckListAdapter adapter = new CheckListAdapter(this, list);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(adapter, indexPromocion, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int item)
			{
				TextView txt_item_promocion_label = (TextView) findViewById(R.id.txt_item_promocion_label);
				
				// Choosing the "none" label, compared without regard to case against the same
				// string resource, hides the promotion label and clears its text.
				if(valorPromociones[item].equalsIgnoreCase(getApplicationContext().getString(R.string.txt_ninguna)) == true)
				{
					txt_item_promocion_label.setVisibility(TextView.INVISIBLE);
					txt_item_promocion_label.setText("");
				}
				else
				{
					txt_item_promocion_label.setVisibility(TextView.VISIBLE);
					txt_item_promocion_label.setText("* " + valorPromociones[item]);
				}
				
				// Storing the index here is what makes addToCart send the matching id and
				// description later.
				indexPromocion = item;
				dialog.dismiss();
			}
		});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	//**********************************************************************************************************************************************************************
	
	//CARRITO
	private void addToCart()
	{
		ODSession odSession = new ODSession(getApplicationContext());
		
		// The checks run in order: active session, stock available, quantity entered, quantity not
		// zero, quantity not above stock, network present. Each failure shows its own toast and
		// stops.
		if(odSession.getIdClient() != null) //Se verifica que tenga iniciada sesion
		{
			if(producto.qty > 0) //Se verifica que haya cantidad disponible
			{
				if(editText_quantity.getText().toString().trim().length() != 0) //Se verifica que se haya capturado una cantidad
				{
					// BigInteger lets the entered digits be compared without int overflow. For
					// example, "99999999999" is parsed and then rejected by the stock comparison.
					if(new BigInteger(editText_quantity.getText().toString().trim()).signum() != 0) //Se verifica que la cantidad no sea 0
					{
						// For example, with stock 5, an entry of "5" passes and "6" shows the
						// "greater than available" error.
						if(new BigInteger(editText_quantity.getText().toString().trim()).compareTo(BigInteger.valueOf(producto.qty)) <= 0)
						{
							if(NetworkState.verificar_conexion(this))
							{
								//SI SE SELECCIONO ALGUNA OPCION DE PROMOCION EN EL POPUP, ENTONCES MANDAR ESE VALOR (SI EL USUARIO NO CAMBIO LO QUE TRAIA SELECCIONADO, ENTONCES ES NINGUNA PROMOCION)
								if(producto.tipo_promocion == PromocionType.PAGO_TARJETA)
								{
									// If the picker was never opened, index 0 sends the empty id,
									// which means no promotion.
									request_addToCart(idPromociones[indexPromocion]);
								}
								//SI ES OTRO TIPO DE PROMOCION, VA LA PROMOCION ESPECIFICA EN LA PANTALLA
								else
								{
									// For non-card promotions the product's own idPromotion is
									// sent; valorPromociones[0] is still the empty label.
									request_addToCart(producto.idPromotion);
								}
								//***********************
							}
							else
							{
								Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.error_sin_conexion), Toast.LENGTH_SHORT);
								ToastExpander.showFor(toast, 1500);
							}
						}
						else
						{
							Toast toast = Toast.makeText(this, getString(R.string.error_cantidad_mayor_a_disponible), Toast.LENGTH_SHORT);
							ToastExpander.showFor(toast, 1500);
						}
					}
					else
					{
						Toast toast = Toast.makeText(this, getString(R.string.error_cantidad_cero_invalida), Toast.LENGTH_SHORT);
						ToastExpander.showFor(toast, 1500);
					}
				}
				else
				{
					Toast toast = Toast.makeText(this, getString(R.string.error_cantidad_no_insertada), Toast.LENGTH_SHORT);
					ToastExpander.showFor(toast, 1500);
				}
			}
			else
			{
				Toast toast = Toast.makeText(this, getString(R.string.error_articulo_no_disponible), Toast.LENGTH_SHORT);
				ToastExpander.showFor(toast, 1500);
			}
		}
		else
		{
			//Solicitar inicio sesion
			Intent intent = new Intent(getApplicationContext(), PopupLoginActivity.class);
			// Without a client id, the login popup opens and nothing is added; the user has to tap
			// the button again after logging in.
			startActivity(intent);
			//*******************
			
			Toast toast = Toast.makeText(this, getString(R.string.error_necesita_sesion), Toast.LENGTH_SHORT);
			ToastExpander.showFor(toast, 1500);
		}
	}
	
	private void request_addToCart(String idPromocion)
	{
		ODSession odSession = new ODSession(getApplicationContext());
		
		Intent intent = new Intent(getApplicationContext(), AddToCartRequestActivity.class);
		intent.putExtra("idClient", odSession.getIdClient());
		intent.putExtra("idUser", odSession.getIdUser());
		intent.putExtra("idItem", producto.idProduct);
		// The currency sign is removed before sending, so "$123.45" is sent as "123.45".
		intent.putExtra("price", producto.price.replace("$", ""));
		intent.putExtra("qty", editText_quantity.getText().toString().trim());
		intent.putExtra("idPromotion", idPromocion);
		intent.putExtra("tipo_promocion", producto.tipo_promocion);
		// The description is read at the same index as the id, which relies on the two arrays
		// staying aligned.
		intent.putExtra("descriptionPromotion", valorPromociones[indexPromocion]);
		
		intent.putExtra("buy", buy);
		
		// The cart screen reports back through result codes handled in onActivityResult; the
		// request code 0 is not checked there.
		startActivityForResult(intent, 0);
	}
	//*******
	
	private void show_description()
	{
		txt_tabs.setText(producto.description);
		
		button_descripcion.setBackgroundResource(R.drawable.tab_bg_selected);
		button_comentarios.setBackgroundResource(R.drawable.tab_bg_unselected);
		button_mandar_email.setBackgroundResource(R.drawable.tab_bg_unselected);
	}
	
	private void show_comments()
	{
		txt_tabs.setText(producto.comments);
		
		button_descripcion.setBackgroundResource(R.drawable.tab_bg_unselected);
		button_comentarios.setBackgroundResource(R.drawable.tab_bg_selected);
		button_mandar_email.setBackgroundResource(R.drawable.tab_bg_unselected);
	}
	
	private void sendEmail()
	{
		// The e-mail tab is highlighted before the session and network checks, so it stays
		// selected even when the request is not started.
		button_descripcion.setBackgroundResource(R.drawable.tab_bg_unselected);
		button_comentarios.setBackgroundResource(R.drawable.tab_bg_unselected);
		button_mandar_email.setBackgroundResource(R.drawable.tab_bg_selected);
		
		ODSession odSession = new ODSession(getApplicationContext());
		if(odSession.getIdClient() != null) //Se verifica que tenga iniciada sesion
		{
			if(NetworkState.verificar_conexion(this) == true)
			{
				Intent intent = new Intent(getApplicationContext(), SendEmailDescriptProductRequestActivity.class);
				intent.putExtra("idCliente", odSession.getIdClient());
				intent.putExtra("sku", producto.idProduct);
				startActivity(intent);
			}
			else
			{
				Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.error_sin_conexion), Toast.LENGTH_SHORT);
				ToastExpander.showFor(toast, 1500);
			}
		}
		else
		{
			//Solicitar inicio sesion
			Intent intent = new Intent(getApplicationContext(), PopupLoginActivity.class);
			startActivity(intent);
			//*******************
			
			Toast toast = Toast.makeText(this, getString(R.string.error_necesita_sesion), Toast.LENGTH_SHORT);
			ToastExpander.showFor(toast, 1500);
		}
	}
	
	private void show_image()
	{
		Intent intent = new Intent(this, PopupImageZoomActivity.class);
		// Passing the product as an extra requires ProductoDetalle to be Serializable or
		// Parcelable; the downloaded bitmap set by LoadImage travels with it.
		intent.putExtra("producto", this.producto);
		startActivity(intent);
	}
	
	private void set_contenido_layouts_size()
	{
		// linearLayout_contenido is inherited and may be null, in which case both panels keep the
		// sizes from their XML layout.
		if(this.linearLayout_contenido != null)
		{
			android.widget.LinearLayout.LayoutParams params_contenido;
			RelativeLayout.LayoutParams params_contenido_p1;
			RelativeLayout.LayoutParams params_contenido_p2;
			
			Display display = getWindowManager().getDefaultDisplay();
			Point size = DeviceInfo.getDisplaySize(display);
			int contenido_p1_w;
			int contenido_p1_h;
			int contenido_p2_w;
			int contenido_p2_h;
			
			int contenido_w = size.x;
			params_contenido = (android.widget.LinearLayout.LayoutParams) this.linearLayout_contenido.getLayoutParams();
			// The container height comes from its layout params, so it must be a concrete value
			// set before this runs for the percentages below to make sense.
			int contenido_h = params_contenido.height;
			
			//portrait
			if(DeviceInfo.is_portrait(this))
			{
				contenido_p1_w = contenido_w;
				// Portrait stacks the panels at full width with heights as percentages of the
				// container. For example, a height of 1000 with 40 and 60 gives 400 and 600;
				// integer division drops any fraction.
				contenido_p1_h = (contenido_h * getResources().getInteger(R.integer.catalogo_producto_ll_contenido_producto_1_port_h_pert_int) / 100);
				contenido_p2_w = contenido_w;
				contenido_p2_h = (contenido_h * getResources().getInteger(R.integer.catalogo_producto_ll_contenido_producto_2_port_h_pert_int) / 100);
				
				params_contenido_p1 = (RelativeLayout.LayoutParams) linearLayout_contenido_producto_1.getLayoutParams();
				params_contenido_p1.width = contenido_p1_w;
				params_contenido_p1.height = contenido_p1_h;
				params_contenido_p1.setMargins(0, 0, 0, 0);
				linearLayout_contenido_producto_1.requestLayout();
				
				params_contenido_p2 = (RelativeLayout.LayoutParams) linearLayout_contenido_producto_2.getLayoutParams();
				params_contenido_p2.width = contenido_p2_w;
				params_contenido_p2.height = contenido_p2_h;
				// The second panel's top margin equals the first panel's height, so it starts
				// right below it.
				params_contenido_p2.setMargins(0, contenido_p1_h, 0, 0);
				linearLayout_contenido_producto_2.requestLayout();
			}
			else //landscape
			{
				// Landscape places the panels side by side with widths as percentages of the
				// display width. The second panel is shortened by its top margin dimension so it
				// still fits inside the container height.
				contenido_p1_w = (contenido_w * getResources().getInteger(R.integer.catalogo_producto_ll_contenido_producto_1_land_w_pert_int) / 100);
				contenido_p1_h = contenido_h;
				contenido_p2_w = (contenido_w * getResources().getInteger(R.integer.catalogo_producto_ll_contenido_producto_2_land_w_pert_int) / 100);
				contenido_p2_h = (contenido_h - (int)getResources().getDimension(R.dimen.catalogo_producto_ll_contenido_producto_2_land_mt));
				
				params_contenido_p1 = (RelativeLayout.LayoutParams) linearLayout_contenido_producto_1.getLayoutParams();
				params_contenido_p1.width = contenido_p1_w;
				params_contenido_p1.height = contenido_p1_h;
				params_contenido_p1.setMargins(0, 0, 0, 0);
				linearLayout_contenido_producto_1.requestLayout();
				
				params_contenido_p2 = (RelativeLayout.LayoutParams) linearLayout_contenido_producto_2.getLayoutParams();
				params_contenido_p2.width = contenido_p2_w;
				params_contenido_p2.height = contenido_p2_h;
				// The left margin equals the first panel's width, so the second panel begins where
				// the first one ends.
				params_contenido_p2.setMargins(contenido_p1_w, (int)getResources().getDimension(R.dimen.catalogo_producto_ll_contenido_producto_2_land_mt), 0, 0);
				linearLayout_contenido_producto_2.requestLayout();
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// The panels are resized for the new orientation when the activity handles the change
		// itself rather than being recreated.
		set_contenido_layouts_size();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		//REGRESO DE LECTURA DE CODIGO DE BARRAS
		if(resultCode == OnActivityResultCodes.SCAN_RESULT)
		{
			// The scanned code starts a new search, which is handled by the inherited
			// search_scannerResult.
			String result = data.getStringExtra("SCAN_RESULT");
			search_scannerResult(result);
		}
		else if(resultCode == OnActivityResultCodes.SCAN_CLOSED)
		{
			//LECTURA CANCELADA: NO SE HACE NADA
		}
		//AGREGO AL CARRITO
		else if(resultCode == OnActivityResultCodes.ADDED_ITEM)
		{
			refresh_cart_counter();
		}
		//VAMOS AL CARRITO
		else if(resultCode == OnActivityResultCodes.CHECKOUT)
		{
			refresh_cart_counter();
			// The counter is refreshed before leaving, so the bar is already current when the user
			// returns.
			goTo_checkout();
		}
		//******************************************************************************
		else
		{
			// Result codes not listed here are passed to MenuActivity's handling.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// Analytics tracking of the screen starts here and is paired with activityStop in onStop.
		EasyTracker.getInstance().activityStart(this);
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	
	private class OpSoapRequestInterface implements InterfaceContextAsyncTask
	{
		@Override
		public void context_onPreExecute()
		{
			showDialog();
		}
		
		@Override
		public void context_onPostExecute(boolean success, Object response)
		{
			// A failed task and a null response both lead to the error toast, and the panels stay
			// hidden.
			if(success == true && response != null)
			{
				if(process_result(response) == true)
				{
					// The dialog is dismissed on every path before data or an error is shown.
					dismissDialog();
					show_data();
				}
				else
				{
					dismissDialog();
					show_error();
				}
			}
			else
			{
				dismissDialog();
				show_error();
			}
		}
	}
}
