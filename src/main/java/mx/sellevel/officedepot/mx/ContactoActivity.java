/*
 * Shows the contact screen, where links in the info text can be tapped and a terms button opens
 * the terms-of-use page in whatever app handles web links.
 */
package mx.sellevel.officedepot.mx;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;

import mx.sellevel.officedepot.mx.menu.MenuActivity;

import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.TextView;

@SuppressLint("ShowToast")
public class ContactoActivity extends MenuActivity
{
	public final String TAG = "CatalogoContactoActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacto);
		set_barra(true, false, false, true, savedInstanceState);
	    set_menu();
	    
	    TextView txt_info = (TextView) findViewById(R.id.txt_info);
	    // Without LinkMovementMethod, links inside the text would not respond to taps.
	    txt_info.setMovementMethod(LinkMovementMethod.getInstance());
	    
	    Button button_terminos = (Button) findViewById(R.id.button_terminos);
	    button_terminos.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				goTo_termsAndCond();
			}
		});
	    
	}
	private void goTo_termsAndCond()
	{
		// The page opens through an ACTION_VIEW intent, so it is shown by an external viewer
		// outside this app.
		String url = "http://store.example/OnlineStore/Pages/Mercadotecnia/TerminosUso.jsp";
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}
	/*
	 * GOTO
	 */
	@Override
	public void goTo_contacto() {}
	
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
