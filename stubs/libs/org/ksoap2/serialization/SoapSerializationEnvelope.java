/*
 * Stand-in for ksoap2's SoapSerializationEnvelope. It writes bodyOut (a SoapObject: the method and
 * its parameters as child elements) as a SOAP 1.1 envelope, and reads a reply envelope into
 * bodyIn: the Body's first element as a SoapObject. A SOAP Fault throws an IOException.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {

	/**
	 * true: the parameters take the method's namespace; false: they have none.
	 */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	public String write() {
		SoapObject method = (SoapObject) bodyOut;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<v:Envelope xmlns:v=\"").append(ENV).append("\" xmlns:i=\"").append(XSI).append("\">");
		xml.append("<v:Header /><v:Body>");
		String tag = dotNet ? method.getName() : "n0:" + method.getName();
		xml.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(method.getNamespace())).append("\">");
		for (int i = 0; i < method.getPropertyCount(); i++) {
			String name = method.getPropertyName(i);
			Object value = method.getProperty(i);
			if (value == null) {
				xml.append('<').append(name).append(" i:nil=\"true\" />");
			} else {
				// Values go out without the i:type attribute (such as a string type) that ksoap2
				// writes for each parameter unless its implicitTypes is set.
				xml.append('<').append(name).append('>').append(escape(value.toString())).append("</").append(name).append('>');
			}
		}
		xml.append("</").append(tag).append('>');
		xml.append("</v:Body></v:Envelope>");
		return xml.toString();
	}

	public void parse(InputStream in) throws IOException {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(in, null);
			int event = parser.next();
			while (event != XmlPullParser.END_DOCUMENT && !(event == XmlPullParser.START_TAG && "Body".equals(parser.getName()))) {
				event = parser.next();
			}
			if (event == XmlPullParser.END_DOCUMENT) {
				throw new IOException("La respuesta no es un sobre SOAP");
			}
			event = parser.next();
			while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG) {
				event = parser.next();
			}
			if (event == XmlPullParser.END_TAG) {
				bodyIn = null;
				return;
			}
			SoapObject body = readObject(parser, new StringBuilder());
			if ("Fault".equals(body.getName())) {
				// A Fault, matched by local name in any namespace, becomes a plain IOException
				// here, while ksoap2 reports it as its SoapFault type, itself an IOException.
				throw new IOException("SOAP Fault: " + faultString(body));
			}
			bodyIn = body;
		} catch (XmlPullParserException e) {
			throw new IOException("Respuesta SOAP mal formada: " + e.getMessage(), e);
		}
	}

	/**
	 * Reads the element the parser is on, up to its end tag: child elements become properties,
	 * its own text goes to text.
	 */
	private static SoapObject readObject(XmlPullParser parser, StringBuilder text) throws XmlPullParserException, IOException {
		SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
		int event = parser.next();
		while (event != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				StringBuilder child_text = new StringBuilder();
				SoapObject child = readObject(parser, child_text);
				if (child.getPropertyCount() > 0) {
					object.addProperty(name, child);
				} else if (child_text.length() > 0) {
					// Element text comes back as a plain String here, while ksoap2 gives a
					// SoapPrimitive, whose toString gives the same text.
					object.addProperty(name, child_text.toString());
				} else {
					object.addProperty(name, new SoapObject(child.getNamespace(), "anyType"));
				}
			} else if (event == XmlPullParser.TEXT) {
				text.append(parser.getText());
			}
			event = parser.next();
		}
		return object;
	}

	private static String faultString(SoapObject fault) {
		for (int i = 0; i < fault.getPropertyCount(); i++) {
			if ("faultstring".equals(fault.getPropertyName(i))) {
				return fault.getProperty(i).toString();
			}
		}
		return fault.toString();
	}

	private static String escape(String text) {
		StringBuilder escaped = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				escaped.append("&amp;");
				break;
			case '<':
				escaped.append("&lt;");
				break;
			case '>':
				escaped.append("&gt;");
				break;
			case '"':
				escaped.append("&quot;");
				break;
			default:
				escaped.append(c);
			}
		}
		return escaped.toString();
	}
}
