/*
 * Fills a horizontal carousel with banners from a feed and promotion products from a SOAP service,
 * then advances it by itself once the user has been idle for a while. Loading is a chain:
 * ControlGetRSS posts the banner size and parses the feed off the UI thread, its onPostExecute
 * starts the SOAP request, and that request's callback parses products into the same shared list
 * and calls show_data. show_data builds the adapter, the indicator dots and a one-second timer
 * whose ticks reach make_rotation through a Handler. rss_request and soap_request are non-null
 * only while their step is in flight, and several methods check both so a second load is not
 * started. Sweeps, timer ticks and configuration changes all move the carousel through
 * goTo_position, which keeps position_shown and the dots in step.
 */
package mx.sellevel.officedepot.mx.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.devsmart.android.ui.CarruselHorizontalListView;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import mx.sellevel.officedepot.mx.CatalogoProductoActivity;
import mx.sellevel.officedepot.mx.HomeActivity;
import mx.sellevel.officedepot.mx.R;
import mx.sellevel.officedepot.mx.device.DeviceInfo;
import mx.sellevel.officedepot.mx.listAdapters.ListItemCarruselListAdapter;
import mx.sellevel.officedepot.mx.listeners.CarruselListAdapterListener;
import mx.sellevel.officedepot.mx.listeners.CarruselListener;
import mx.sellevel.officedepot.mx.listeners.InterfaceContextAsyncTask;
import mx.sellevel.officedepot.mx.network.NetworkState;
import mx.sellevel.officedepot.mx.objetos.Banner;
import mx.sellevel.officedepot.mx.objetos.ItemCarrusel;
import mx.sellevel.officedepot.mx.objetos.Parametro;
import mx.sellevel.officedepot.mx.objetos.Producto;
import mx.sellevel.officedepot.mx.operations.OpSoapRequestOD;
import mx.sellevel.officedepot.mx.operations.WebServer;
import mx.sellevel.officedepot.mx.parsers.ParserProducto;
import mx.sellevel.officedepot.mx.rss.RSSBannerHandler;
import mx.sellevel.officedepot.mx.rss.RSSUrls;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.AdapterView;
import org.holoeverywhere.widget.LinearLayout;
import org.ksoap2.serialization.SoapObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * The lint check is suppressed for the anonymous Handler below, which keeps a reference to this
 * fragment.
 */
@SuppressLint("HandlerLeak")
public class CarruselFragment extends Fragment {

    public static final String TAG = "CarruselFragment";

    private LinearLayout linearLayout_indicator;
    private List<ImageView> linearLayout_indicator_items;
    private CarruselHorizontalListView horizontalListView;

    /**
     * Set to true only after show_data has displayed a non-empty list. restart_rotation uses it to
     * choose between restarting the timer and starting a load.
     */
    private boolean rotation_enable;
    /**
     * Counts timer ticks since the last sweep or rotation. With a 1000 ms period, ticks one to
     * five raise it from 0 to 5, and the sixth tick rotates, so the carousel moves about every six
     * seconds.
     */
    private int inactivity_counter;
    private final int max_inactivity = 5;

    private Timer rotation_timer;

    /**
     * Zero-based index of the item in view. The scroll offset is this index times the display
     * width.
     */
    private int position_shown;

    /**
     * Holds Banner entries first and then Producto entries, in load order. It stays null until the
     * first load starts.
     */
    private ArrayList<ItemCarrusel> lista_productos;

    private ControlGetRSS rss_request;
    private OpSoapRequestOD soap_request;

    /**
     * Banner size in pixels, sent to the feed server as W and H.
     */
    private int banner_width;
    private int banner_height;

    public CarruselFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resetting state here rather than in onCreateView lets a view recreated on the same
        // instance keep the list already loaded.
        rotation_enable = false;
        inactivity_counter = 0;
        position_shown = 0;
        rss_request = null;
        soap_request = null;
        lista_productos = null;
        rotation_timer = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A view recreated after the data was loaded shows that data again.
        if((lista_productos != null) && (lista_productos.size() > 0) && (rss_request == null) && (soap_request == null))
            show_data();
    }

    @Override
    public View onCreateView(org.holoeverywhere.LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_carrusel, container, false);

        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        banner_width = metrics.widthPixels;
        // 120 dp converted to pixels for the current density, for example 240 at a density of 2.0.
        banner_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources().getDisplayMetrics());

        // Loads only when there is no list yet and NetworkState reports a connection. Otherwise
        // onResume retries through restart_rotation.
        if((lista_productos == null) || (lista_productos.size() == 0))
            if(NetworkState.verificar_conexion(this))
                load_data_banners();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the timer so no ticks arrive while the fragment is not visible.
        pause_rotation();
    }

    @Override
    public void onResume() {
        super.onResume();
        restart_rotation();
    }

    private void load_data_banners() {
        // Guards against a second load while either step is in flight. A fresh list replaces any
        // earlier contents, and the task ignores its null argument.
        if((rss_request == null) && (soap_request == null)) {
            lista_productos = new ArrayList<>();
            rss_request = new ControlGetRSS();
            rss_request.execute((String) null);
        }
    }

    /**
     * Posts the banner size as a form body and parses the response with RSSBannerHandler. Any
     * exception, such as a failed connection, a 5-second connect or read timeout, or a parse
     * error, leaves the result null, and the caller then skips banners. For example, a width of
     * 1080 and a height of 240 send "W=1080&H=240".
     */
    private ArrayList<Banner> getFeed(String urlToRssFeed) {
        ArrayList<Banner> ret = null;
        HttpURLConnection conn = null;
        try {
            URL urlString = new URL(urlToRssFeed);
            conn = (HttpURLConnection) urlString.openConnection();

            String query_params = "W=" + banner_width + "&H=" + banner_height;

            conn.setDoOutput(true);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);

            conn.setRequestMethod("POST");

            // The body is flushed before getInputStream, which sends the request and reads the
            // response.
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(query_params);
            wr.flush();

            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader xmlreader = parser.getXMLReader();

            RSSBannerHandler theRssHandler = new RSSBannerHandler();
            xmlreader.setContentHandler(theRssHandler);
            InputSource is = new InputSource(conn.getInputStream());
            is.setEncoding("UTF-8");

            xmlreader.parse(is);

            wr.close();

            ret = theRssHandler.get_list();
        } catch (Exception e) {
        } finally {
            // Closes the connection and its streams, on success or failure.
            if(conn != null)
                conn.disconnect();
        }
        return ret;
    }

    /**
     * Calls getPromotionBySKU on WSPromociones with a single "location" parameter. The outcome
     * arrives in OpSoapRequestInterface.context_onPostExecute, which clears soap_request.
     */
    private void load_data_promociones() {
        String web_service = "WSPromociones";
        String soap_method = "getPromotionBySKU";
        ArrayList<Parametro> soap_params = new ArrayList<>();
        soap_params.add(new Parametro("location", WebServer.LOCATION));
        soap_request = new OpSoapRequestOD(new OpSoapRequestInterface(), web_service, soap_method, soap_params);
        soap_request.execute((Void) null);
    }

    /**
     * The first property of the response is a pipe-separated string, and it is handled only when
     * it begins with "00:Exitoso|". For example, "00:Exitoso|A|B|" becomes "A|B|", then "A|B"
     * after the trailing pipe is trimmed, and then two entries passed to ParserProducto. Entries
     * that parse to null are skipped. If an exception occurs during parsing, items already added
     * stay in the list and the method returns false.
     */
    public boolean process_result(Object response) {
        boolean success = false;
        String error = "00";
        String resultado = ((SoapObject) response).getProperty(0).toString().trim();

        try {
            if(resultado.startsWith(error + ":Exitoso|")) {
                resultado = resultado.replace(error + ":Exitoso|", "");
                // A leading pipe remains when the prefix is followed by another separator, as in
                // "00:Exitoso||A".
                if(resultado.startsWith("|"))
                    resultado = resultado.substring(1, resultado.length());
                if(resultado.endsWith("|"))
                    resultado = resultado.substring(0, resultado.length() - 1);
                String[] array_resultados = resultado.split("\\|");
                for(int i = 0; i < array_resultados.length; i++) {
                    Producto item = ParserProducto.getObject(array_resultados[i], getActivity());
                    if(item != null)
                        lista_productos.add(item);
                }
                success = true;
            }
        } catch(Exception e) {  }
        return success;
    }

    /**
     * Needs getView() to be non-null. If there are more than 10 items, a shuffled copy is cut down
     * to its first ten, so 14 items become 10 random ones. Lists of 10 or fewer keep their load
     * order.
     */
    private void show_data() {
        hide_progressBar();

        if(lista_productos.size() <= 0)
            no_existen_promociones();
        else {
            if(lista_productos.size() > 10) {
                ArrayList<ItemCarrusel> lista_aux = new ArrayList<>();
                for(int i = 0; i < lista_productos.size(); i++)
                    lista_aux.add(lista_productos.get(i));
                Collections.shuffle(lista_aux);
                lista_productos = null;
                lista_productos = new ArrayList<>();
                for(int i = 0; i < 10; i++)
                    lista_productos.add(lista_aux.get(i));
            }

            RelativeLayout relativeLayout_carrusel_content = (RelativeLayout) getView().findViewById(R.id.relativeLayout_carrusel_content);
            relativeLayout_carrusel_content.setVisibility(View.VISIBLE);

            horizontalListView = (CarruselHorizontalListView) getView().findViewById(R.id.horizontalListView);
            ListItemCarruselListAdapter adapter = new ListItemCarruselListAdapter(getActivity(), lista_productos, new CarruselListAdapterListenerImplementation());
            horizontalListView.setAdapter(adapter);
            // A new adapter starts at the first item, so the index is reset to match it.
            position_shown = 0;
            horizontalListView.listener = new CarruselListenerImplementation();
            // Only Producto entries open a detail screen; clicks on banners are ignored.
            horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Object item = lista_productos.get(position);
                    if(item instanceof Producto)
                        goTo_producto(position);
                }
            });

            // Adds one dot per item and marks the first.
            set_indicator();
            setCurset_indicator_item(0);

            inactivity_counter = 0;

            // The first tick comes after 1 s, then one tick every second. TimerTask runs on the
            // Timer's own thread, so it only posts to the Handler.
            rotation_timer = new Timer();
            int delay = 1000;
            int period = 1000;
            rotation_timer.schedule(new UpdateTimerTask(), delay, period);
            rotation_enable = true;
        }
    }

    /**
     * Passes the product's idProduct as "sku", an empty "iupc", and the detail title.
     */
    private void goTo_producto(int position) {
        Intent cat = new Intent(getActivity(), CatalogoProductoActivity.class);
        cat.putExtra("sku", ((Producto) lista_productos.get(position)).idProduct);
        cat.putExtra("iupc", "");
        cat.putExtra("title", getString(R.string.txt_titulo_detalle_producto));

        startActivity(cat);
    }

    private void hide_progressBar() {
        RelativeLayout relativeLayout_progressBar = (RelativeLayout) getView().findViewById(R.id.relativeLayout_progressBar);
        relativeLayout_progressBar.setVisibility(View.GONE);
    }

    private void no_existen_promociones() {
        RelativeLayout relativeLayout_sin_promociones = (RelativeLayout) getView().findViewById(R.id.relativeLayout_sin_promociones);
        relativeLayout_sin_promociones.setVisibility(View.VISIBLE);
    }

    /**
     * Handles three cases. If rotation was enabled but the list is empty, it returns to
     * HomeActivity and clears the activities above it. If rotation was enabled with items, it
     * replaces the timer. If no list is shown and no load is in flight, it retries the load when a
     * connection exists.
     */
    private void restart_rotation() {
        if(rotation_enable) {
            if((lista_productos == null) || (lista_productos.size() == 0)) {
                Intent intent = new Intent(getActivity(), HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                pause_rotation();
                rotation_timer = new Timer();
                int delay = 1000;
                int period = 1000;
                rotation_timer.schedule(new UpdateTimerTask(), delay, period);
            }
        } else if((rss_request == null) && (soap_request == null)) {
            if(NetworkState.verificar_conexion(this))
                load_data_banners();
        }
    }

    private void pause_rotation() {
        if(rotation_timer != null) {
            // A cancelled Timer cannot take new tasks, so the field is cleared and
            // restart_rotation builds a new one.
            rotation_timer.cancel();
            rotation_timer = null;
        }
    }

    /**
     * A sweep of SWEEP_LEFT means previous; any other value means next. Both ends wrap around without
     * animation. Resetting the counter gives the user a full idle period before auto-rotation
     * resumes.
     */
    private void did_sweep(int sweep) {
        inactivity_counter = 0;
        int item = position_shown;
        if(sweep == CarruselListener.SWEEP_LEFT) {//Sweep derecha/anterior
            if(item <= 0)
                goTo_position(lista_productos.size() - 1, false);
            else
                goTo_position(item - 1, true);
        } else {//Sweep izquierda/siguiente
            if(item >= lista_productos.size() - 1)
                goTo_position(0, false);
            else
                goTo_position(item + 1, true);
        }
    }

    /**
     * Ignored while the previous scroll is still running, which leaves position_shown and the dots
     * unchanged. The offset is position times display width, so item 3 on a 1080-pixel display
     * scrolls to 3240. This relies on each item being one display width wide, as the adapter
     * listener reports.
     */
    private void goTo_position(int position, boolean animated) {
        boolean can_go = horizontalListView.mScroller.isFinished();
        if(can_go) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = DeviceInfo.getDisplaySize(display);
            position_shown = position;
            int scroll_to = (position_shown * size.x);
            if (animated)
                horizontalListView.scrollTo(scroll_to);
            else
                horizontalListView.scrollTo_withOutAnimation(scroll_to);

            setCurset_indicator_item(position_shown);
            horizontalListView.invalidate();
        }
    }

    /**
     * Runs on the Timer thread. It only sends a message, so make_rotation and its view changes run
     * on the thread whose looper the Handler took when the fragment was constructed.
     */
    private class UpdateTimerTask extends TimerTask {
        public void run() {
            updateTimerTaskHandler.sendEmptyMessage(0);
        }
    }

    private final Handler updateTimerTaskHandler = new Handler() {
        @Override
        public void handleMessage (Message msg) {
            make_rotation();
        }
    };

    /**
     * Advances only once the counter reaches max_inactivity. From the last item it wraps to 0
     * without animation; otherwise it animates to the next item.
     */
    private void make_rotation() {
        if(inactivity_counter >= max_inactivity) {
            inactivity_counter = 0;
            int item = position_shown;
            if(item >= lista_productos.size() - 1)
                goTo_position(0, false);
            else
                goTo_position(item + 1, true);
        } else
            inactivity_counter++;
    }

    /**
     * Builds 14 dp square dots with 4 dp padding on each side, each tagged with its index. They
     * are added to the layout and kept in a list for setCurset_indicator_item.
     */
    private void set_indicator() {
        linearLayout_indicator = (LinearLayout) getView().findViewById(R.id.linearLayout_indicator);
        linearLayout_indicator_items = new ArrayList<>();

        Resources r = getResources();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, r.getDisplayMetrics());
        int px_padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, r.getDisplayMetrics());

        for(int i = 0; i < lista_productos.size(); i++) {
            ImageView item = new ImageView(getActivity());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(px, px);
            item.setLayoutParams(layoutParams);
            item.setScaleType(ImageView.ScaleType.FIT_CENTER);
            item.setImageResource(R.drawable.bullet_unmarked);
            item.setPadding(px_padding, px_padding, px_padding, px_padding);
            item.setTag(Integer.valueOf(i));
            linearLayout_indicator_items.add(item);
            linearLayout_indicator.addView(item);
        }
        linearLayout_indicator.invalidate();
    }

    /**
     * Marks only the dot at position. A position outside the range leaves every dot unmarked.
     */
    private void setCurset_indicator_item(int position) {
        for(int i = 0; i < linearLayout_indicator_items.size(); i++) {
            ImageView item = linearLayout_indicator_items.get(i);
            if(item != null) {
                if(i == position)
                    item.setImageResource(R.drawable.bullet_marked);
                else
                    item.setImageResource(R.drawable.bullet_unmarked);
            }
        }
        linearLayout_indicator.invalidate();
    }

    /**
     * doInBackground fetches the banners on a worker thread. onPostExecute runs on the UI thread,
     * appends them, clears rss_request and starts the promotions step, so banners come before
     * products. A null feed result still goes on to promotions.
     */
    class ControlGetRSS extends AsyncTask<String, String, String> {
        ArrayList<Banner> array_banners;

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... params) {
            array_banners = getFeed(RSSUrls.BANNERS);
            return null;
        }

        protected void onPostExecute(String unused) {
            if(array_banners != null) {
                for (int i = 0; i < array_banners.size(); i++) {
                    Banner b = array_banners.get(i);
                    lista_productos.add(b);
                }
            }
            rss_request = null;
            load_data_promociones();
        }
    }

    /**
     * Reports each item's size as the display width by the list view's height, so each item fills
     * one page and matches the offsets in goTo_position.
     */
    private class CarruselListAdapterListenerImplementation implements CarruselListAdapterListener {
        @Override
        public int get_w() {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = DeviceInfo.getDisplaySize(display);
            return size.x;
        }

        @Override
        public int get_h() {
            return horizontalListView.getHeight();
        }
    }

    /**
     * Forwards sweep gestures from the list view to did_sweep.
     */
    private class CarruselListenerImplementation implements CarruselListener {
        @Override
        public void carruselListener_sweep(int sweep) {
            did_sweep(sweep);
        }
    }

    private class OpSoapRequestInterface implements InterfaceContextAsyncTask {
        @Override
        public void context_onPreExecute() { }

        @Override
        public void context_onPostExecute(boolean success, Object response) {
            // The request is cleared before show_data so restart_rotation no longer treats a load
            // as pending. show_data runs whether or not the call succeeded, and an empty list
            // shows the no-promotions panel; with no view (the screen was left) it waits for
            // onActivityCreated.
            soap_request = null;
            process_result(response);
            if(getView() != null)
                show_data();
        }
    }

    /**
     * Acts only when a carousel is shown. It swaps in an empty adapter, then after 500 ms runs
     * reset on the UI thread to rebuild with the full list at position 0.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(rotation_enable) {
            inactivity_counter = 0;
            ListItemCarruselListAdapter adapter_aux = new ListItemCarruselListAdapter(getActivity(), new ArrayList<ItemCarrusel>(), new CarruselListAdapterListenerImplementation());
            horizontalListView.setAdapter(adapter_aux);
            ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
            Runnable task = new Runnable() {
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run(){
                            reset();
                        }
                    });
                }
            };
            worker.schedule(task, 500, TimeUnit.MILLISECONDS);
            // The scheduled task still runs; the worker's thread ends after it.
            worker.shutdown();
        }
    }

    /**
     * Rebuilds the adapter and jumps to item 0 without animation. If a scroll is still running,
     * goTo_position skips the jump, but the first dot is still marked and the idle count restarts.
     */
    private void reset() {
        ListItemCarruselListAdapter adapter = new ListItemCarruselListAdapter(getActivity(), lista_productos, new CarruselListAdapterListenerImplementation());
        horizontalListView.setAdapter(adapter);
        position_shown = 0;
        goTo_position(0, false);
        setCurset_indicator_item(0);
        inactivity_counter = 0;
    }

}
