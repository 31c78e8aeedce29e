// Back-end stand-in for the tests and the start command: the app's SOAP back end (HTTPS,
// services.example) and its plain HTTP endpoints (crm.vendor.example, updates.example,
// store.tienda.example), computed from stubs/backend/catalogo.txt and state kept in memory.
// Started in-process with BackEnd.start(), or on its own with main (from the project root).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ContentHandler;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class BackEnd {

	static final String NS = "http://webservices.service.example";
	static final String IMAGENES = "http://store.tienda.example/OnlineStore/images/skus/";
	static final String KEYSTORE = "stubs/backend.p12";

	// ---- state (public so tests can read it) ----

	/** An e-mail the back end "sent": to whom, what kind (producto, password) and about what. */
	public static class Correo {
		public final String para, tipo, dato;

		Correo(String para, String tipo, String dato) {
			this.para = para;
			this.tipo = tipo;
			this.dato = dato;
		}

		public String toString() {
			return tipo + " -> " + para + " (" + dato + ")";
		}
	}

	public static class Direccion {
		public String id, estado, municipio, colonia, calle, noExt, noInt, cp, contacto, telContacto;
	}

	public static class Usuario {
		public String idCliente, email, password, nombre, paterno, materno, cp, tipoPersona = "", rfc = "",
				compfis = "N", telefono = "", nacimiento = "";
		public boolean light = true;
		public List<Direccion> direcciones = new ArrayList<>();
		public String idFacturacion, idEntrega;

		public String razonSocial() {
			return (nombre + " " + paterno + " " + materno).trim().replaceAll(" +", " ");
		}
	}

	/** A cart line: product, quantity, sequence per product, promotion id ("" none). */
	public static class Linea {
		public String sku, idPromocion;
		public int cantidad, secuencia;
	}

	public static class Pedido {
		public String idPedido, idCliente, fecha, importe, modo, banco, tarjeta, promocion, estado;
		public List<Linea> lineas = new ArrayList<>();
	}

	static Datos datos;
	static final Map<String, Usuario> usuarios = new LinkedHashMap<>();
	static final Map<String, List<Linea>> carritos = new HashMap<>();
	static final List<Pedido> pedidos = new ArrayList<>();
	static final List<Correo> correos = new ArrayList<>();
	static String[] ultimoToken;
	static int siguienteCliente, siguienteDireccion, siguientePedido;
	static byte[] catalogDat, catalogXml;

	private static HttpServer http;
	private static HttpsServer https;

	public static synchronized List<Correo> emails() {
		return new ArrayList<>(correos);
	}

	/** The last pair DBServer posted: {type, new token, old token}, or null. */
	public static synchronized String[] ultimoToken() {
		return ultimoToken;
	}

	public static synchronized Usuario usuario(String email) {
		for (Usuario u : usuarios.values())
			if (u.email.equalsIgnoreCase(email))
				return u;
		return null;
	}

	public static synchronized List<Linea> carrito(String idCliente) {
		return new ArrayList<>(carritos.getOrDefault(idCliente, new ArrayList<>()));
	}

	public static synchronized List<Pedido> pedidos() {
		return new ArrayList<>(pedidos);
	}

	/** Replaces the bytes served as Catalog.dat (the AR target database). */
	public static synchronized void setCatalogDat(byte[] contenido) {
		catalogDat = contenido.clone();
	}

	/** Sets the version code version.txt names (the data file's until the next reset). */
	public static synchronized void setVersionCode(int code) {
		datos.version[0] = "" + code;
	}

	/** Back to the data file: clears users, carts, orders, e-mails and the token, reloads the files. */
	public static synchronized void reset() {
		datos = Datos.leer();
		usuarios.clear();
		carritos.clear();
		pedidos.clear();
		correos.clear();
		ultimoToken = null;
		siguienteCliente = Integer.parseInt(datos.config.get("primer_cliente"));
		siguientePedido = Integer.parseInt(datos.config.get("primer_pedido"));
		siguienteDireccion = 1;
		for (String[] c : datos.clientes) {
			Usuario u = new Usuario();
			u.idCliente = "" + siguienteCliente++;
			u.email = c[0];
			u.password = c[1];
			u.nombre = c[2];
			u.paterno = c[3];
			u.materno = c[4];
			u.cp = c[5];
			u.tipoPersona = c[6];
			u.rfc = c[7];
			u.telefono = c[8];
			u.light = u.tipoPersona.isEmpty();
			usuarios.put(u.idCliente, u);
		}
		for (String[] c : datos.direcciones) {
			Usuario u = usuario(c[0]);
			Direccion d = nuevaDireccion(c[1], c[2], c[3], c[4], c[5], c[6], c[7], c[8], c[9]);
			u.direcciones.add(d);
			if (u.idFacturacion == null)
				u.idFacturacion = u.idEntrega = d.id;
		}
		try {
			catalogDat = Files.readAllBytes(Paths.get("stubs/backend/Catalog.dat"));
			catalogXml = Files.readAllBytes(Paths.get("stubs/backend/Catalog.xml"));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	static Direccion nuevaDireccion(String estado, String municipio, String colonia, String calle, String noExt,
			String noInt, String cp, String contacto, String telContacto) {
		Direccion d = new Direccion();
		d.id = "" + siguienteDireccion++;
		d.estado = estado;
		d.municipio = municipio;
		d.colonia = colonia;
		d.calle = calle;
		d.noExt = noExt;
		d.noInt = noInt;
		d.cp = cp;
		d.contacto = contacto;
		d.telContacto = telContacto;
		return d;
	}

	// ---- servers ----

	/** Starts both servers once per JVM (later calls do nothing). */
	public static synchronized void start() throws Exception {
		if (http != null)
			return;
		System.setProperty("java.awt.headless", "true");
		reset();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			ks.load(in, "standin".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "standin".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "standin-backend");
			t.setDaemon(true);
			return t;
		});
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 18444), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/Movil/services/", BackEnd::soap);
		https.setExecutor(pool);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/", BackEnd::plano);
		http.setExecutor(pool);

		http.start();
		https.start();
		// The app reads pictures as (InputStream) URL.getContent(), which Android hands out for
		// image/*; the JVM that hosts Robolectric would give an AWT image producer instead.
		URLConnection.setContentHandlerFactory(tipo -> !tipo.startsWith("image/") ? null : new ContentHandler() {
			public Object getContent(URLConnection c) throws IOException {
				return c.getInputStream();
			}
		});
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Back-end stand-in: http://127.0.0.1:80 and https://127.0.0.1:18444");
		// The servers' dispatcher threads keep the program running.
	}

	// ---- plain HTTP endpoints ----

	static final Pattern IMG_SKU = Pattern.compile("/OnlineStore/images/skus/(t2|t4)/([^/]+)\\.jpg");
	static final Pattern IMG_BANNER = Pattern.compile("/ODBanners/images/banner_([^_/]+)_(\\d+)x(\\d+)\\.png");

	static void plano(HttpExchange ex) throws IOException {
		try {
			String ruta = ex.getRequestURI().getPath();
			byte[] cuerpo = ex.getRequestBody().readAllBytes();
			Matcher m;
			synchronized (BackEnd.class) {
				if (ruta.equals("/ODBanners/get_banners.php")) {
					Map<String, String> f = formulario(cuerpo);
					responder(ex, 200, "text/xml; charset=UTF-8", banners(f.get("W"), f.get("H")));
				} else if ((m = IMG_SKU.matcher(ruta)).matches() && datos.productos.containsKey(m.group(2))) {
					int lado = m.group(1).equals("t2") ? 120 : 400;
					float tono = (m.group(2).hashCode() & 0xffff) / 65536f;
					responder(ex, 200, "image/png", png(lado, lado, Color.getHSBColor(tono, 0.55f, 0.85f)));
				} else if ((m = IMG_BANNER.matcher(ruta)).matches() && banner(m.group(1)) != null) {
					int w = Math.min(Integer.parseInt(m.group(2)), 4096), h = Math.min(Integer.parseInt(m.group(3)), 4096);
					responder(ex, 200, "image/png", png(w, h, Color.decode(banner(m.group(1))[2])));
				} else if (ruta.equals("/ODPush/scripts/new_token_device.php")) {
					Map<String, String> f = formulario(cuerpo);
					ultimoToken = new String[] { f.get("type"), f.get("new_token"), f.get("old_token") };
					responder(ex, 200, "text/plain; charset=UTF-8", "OK".getBytes(StandardCharsets.UTF_8));
				} else if (ruta.equals("/versions/android/version.txt")) {
					responder(ex, 200, "text/plain; charset=UTF-8", version());
				} else if (ruta.equals("/ODBanners/ODAR/ME/db/Catalog.dat")) {
					responder(ex, 200, "application/octet-stream", catalogDat);
				} else if (ruta.equals("/ODBanners/ODAR/ME/db/Catalog.xml")) {
					responder(ex, 200, "text/xml", catalogXml);
				} else if (ruta.equals("/ODBanners/ODAR/ME/db/dbstat.php")) {
					String r = md5(catalogDat) + ";" + md5(catalogXml);
					responder(ex, 200, "text/plain", r.getBytes(StandardCharsets.US_ASCII));
				} else {
					responder(ex, 404, "text/plain", "No encontrado".getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			responder(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	static String[] banner(String id) {
		for (String[] b : datos.banners)
			if (b[0].equals(id))
				return b;
		return null;
	}

	/** The feed RSSBannerHandler reads: one banner element per banner, its picture sized W x H. */
	static byte[] banners(String w, String h) {
		int ancho = entero(w, 640), alto = entero(h, 120);
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<banners>\n");
		for (String[] b : datos.banners)
			sb.append("    <banner>http://crm.vendor.example/ODBanners/images/banner_").append(b[0]).append('_')
					.append(ancho).append('x').append(alto).append(".png</banner>\n");
		return sb.append("</banners>\n").toString().getBytes(StandardCharsets.UTF_8);
	}

	/** The JSON object WVersionManager reads: the published version code and the notice text. */
	static byte[] version() {
		String texto = datos.version[1].replace("\\", "\\\\").replace("\"", "\\\"");
		return ("{\"version_code\": " + Integer.parseInt(datos.version[0]) + ", \"content\": \"" + texto + "\"}\n")
				.getBytes(StandardCharsets.UTF_8);
	}

	static int entero(String s, int omision) {
		try {
			int v = Integer.parseInt(s.trim());
			return v > 0 ? Math.min(v, 4096) : omision;
		} catch (Exception e) {
			return omision;
		}
	}

	static byte[] png(int w, int h, Color color) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int rgb = color.getRGB();
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	static String md5(byte[] b) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(b))
			sb.append(String.format("%02x", x));
		return sb.toString();
	}

	static Map<String, String> formulario(byte[] cuerpo) throws IOException {
		Map<String, String> f = new HashMap<>();
		for (String par : new String(cuerpo, StandardCharsets.UTF_8).split("&")) {
			int i = par.indexOf('=');
			if (i > 0)
				f.put(URLDecoder.decode(par.substring(0, i), "UTF-8"), URLDecoder.decode(par.substring(i + 1), "UTF-8"));
		}
		return f;
	}

	static void responder(HttpExchange ex, int codigo, String tipo, byte[] cuerpo) throws IOException {
		ex.getResponseHeaders().set("Content-Type", tipo);
		ex.sendResponseHeaders(codigo, cuerpo.length == 0 ? -1 : cuerpo.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(cuerpo);
		}
	}

	// ---- SOAP ----

	static void soap(HttpExchange ex) throws IOException {
		String ws = ex.getRequestURI().getPath().substring("/Movil/services/".length());
		String metodo = "";
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(ex.getRequestBody().readAllBytes()));
			Element llamada = primerHijo(primerHijo(doc.getDocumentElement(), "Body"), null);
			metodo = nombre(llamada);
			Map<String, String> p = new HashMap<>();
			for (Node n = llamada.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element)
					p.put(nombre(n), n.getTextContent().trim());
			String texto;
			synchronized (BackEnd.class) {
				switch (ws) {
				case "WSCatalogo":
				case "WSPromociones":
					texto = Catalogo.llamar(ws, metodo, p);
					break;
				case "WSLocalizacion":
					texto = Tiendas.llamar(metodo, p);
					break;
				case "WSLogin":
				case "WSMiCuenta":
					texto = Cuentas.llamar(ws, metodo, p);
					break;
				case "WSCart":
				case "WSCheckOut":
					texto = Carrito.llamar(ws, metodo, p);
					break;
				default:
					texto = null;
				}
			}
			if (texto == null) {
				falla(ex, "No existe la operación " + ws + "." + metodo);
				return;
			}
			String ret = texto.isEmpty() ? "<return/>" : "<return>" + escapar(texto) + "</return>";
			String sobre = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
					+ "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
					+ "<ns:" + metodo + "Response xmlns:ns=\"" + NS + "\">" + ret + "</ns:" + metodo + "Response>"
					+ "</soapenv:Body></soapenv:Envelope>";
			responder(ex, 200, "text/xml; charset=UTF-8", sobre.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			falla(ex, ws + "." + metodo + ": " + e);
		}
	}

	static void falla(HttpExchange ex, String texto) throws IOException {
		String sobre = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
				+ "<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>" + escapar(texto)
				+ "</faultstring></soapenv:Fault></soapenv:Body></soapenv:Envelope>";
		responder(ex, 500, "text/xml; charset=UTF-8", sobre.getBytes(StandardCharsets.UTF_8));
	}

	static Element primerHijo(Element padre, String nombre) {
		for (Node n = padre.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (nombre == null || nombre.equals(nombre(n))))
				return (Element) n;
		throw new IllegalArgumentException("Falta " + (nombre == null ? "la operación" : nombre));
	}

	static String nombre(Node n) {
		String s = n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
		return s.substring(s.indexOf(':') + 1);
	}

	static String escapar(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ---- helpers for the services ----

	static String dinero(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	static String param(Map<String, String> p, String nombre) {
		String v = p.get(nombre);
		return v == null ? "" : v;
	}
}
