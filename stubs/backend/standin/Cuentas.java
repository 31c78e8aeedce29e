// Back-end stand-in for the tests and the start command: WSLogin and WSMiCuenta (log-in, password
// recovery, light registration and its completion, account data, password, addresses), on the
// users kept in memory. Error codes are those of the app's errorcodes tables.
package standin;

import java.util.Map;
import java.util.regex.Pattern;

class Cuentas {

	static final Pattern EMAIL = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);

	static String llamar(String ws, String metodo, Map<String, String> p) {
		switch (ws + "." + metodo) {
		case "WSLogin.searchUserLogon":
			return logon(BackEnd.param(p, "idUser"), BackEnd.param(p, "password"));
		case "WSLogin.recoverUserPassword":
			String email = BackEnd.param(p, "email");
			BackEnd.Usuario u = BackEnd.usuario(email);
			if (u == null)
				return "05;Usuario o E-mail incorrectos";
			BackEnd.correos.add(new BackEnd.Correo(u.email, "password", u.password));
			return "00;Exitoso";
		case "WSMiCuenta.addNewUserLight":
			return nuevoLight(p);
		default:
			break;
		}
		if (!ws.equals("WSMiCuenta"))
			return null;
		String id = BackEnd.param(p, metodo.equals("addCompleteDataUserLight") ? "idClienteLight"
				: metodo.equals("updateLoginInf") ? "idUser" : "idCliente");
		BackEnd.Usuario u = BackEnd.usuarios.get(id);
		switch (metodo) {
		case "isUserLight":
			return u == null ? "27" : u.light ? "00:TRUE" : "00:FALSE";
		case "getClientLightData":
			if (u == null)
				return "27:No se encuentra cliente con ID solicitado";
			return "00:" + u.nombre + ";" + u.paterno + ";" + u.materno + ";" + u.razonSocial() + ";" + u.cp + ";" + u.email;
		case "addCompleteDataUserLight":
			if (u == null)
				return "27:No se encuentra cliente con ID solicitado";
			if (!u.light)
				return "26:No es un usuario con registro Light";
			return completar(u, p);
		case "myAccount":
			if (u == null)
				return "27";
			if (u.light)
				return "24";
			return "00;" + u.idCliente + ";" + u.nombre + ";" + u.tipoPersona + ";" + u.razonSocial() + ";" + u.rfc + ";"
					+ u.compfis + ";" + u.telefono + ";" + u.email + ";" + direccion(u, u.idFacturacion, true) + ";"
					+ direccion(u, u.idEntrega, true);
		case "searchAddress":
			if (u == null)
				return "27";
			String idAddress = BackEnd.param(p, "idAddress");
			StringBuilder sb = new StringBuilder();
			for (BackEnd.Direccion d : u.direcciones)
				if (idAddress.equals("0") || idAddress.equals(d.id))
					sb.append("00;").append(u.idCliente).append(';').append(direccion(u, d.id, false)).append('|');
			return sb.length() == 0 ? "24" : sb.toString();
		case "updateUserInf":
			if (u == null)
				return "27";
			return actualizarDatos(u, p);
		case "updateLoginInf":
			if (u == null)
				return "27";
			if (BackEnd.param(p, "password").length() != 8)
				return "28";
			u.password = BackEnd.param(p, "password");
			return "00";
		case "updateAddress":
		case "addAddress":
			if (u == null)
				return "27";
			BackEnd.Direccion d;
			if (metodo.equals("addAddress"))
				d = null;
			else if ((d = buscarDireccion(u, BackEnd.param(p, "idAddress"))) == null)
				return "24";
			String error = validarDireccion(p);
			if (error != null)
				return error;
			if (d == null) {
				d = BackEnd.nuevaDireccion("", "", "", "", "", "", "", "", "");
				u.direcciones.add(d);
			}
			llenarDireccion(d, p);
			return "00";
		case "updateContact":
			if (u == null)
				return "27";
			BackEnd.Direccion dc = buscarDireccion(u, BackEnd.param(p, "idAddress"));
			String idContact = BackEnd.param(p, "idContact");
			if (dc == null || !(idContact.equals("0") || idContact.equals(dc.id)))
				return "25";
			if (BackEnd.param(p, "contactName").isEmpty())
				return "19";
			if (!BackEnd.param(p, "contactPhone").matches("[0-9 -]+"))
				return "20";
			dc.contacto = BackEnd.param(p, "contactName");
			dc.telContacto = BackEnd.param(p, "contactPhone");
			return "00";
		case "selectAddress":
			if (u == null)
				return "27";
			BackEnd.Direccion ds = buscarDireccion(u, BackEnd.param(p, "idAddress"));
			if (ds == null)
				return "24";
			u.idEntrega = ds.id;
			return "00";
		default:
			return null;
		}
	}

	static String logon(String email, String password) {
		if (email.isEmpty())
			return "01;Usuario vacío o incorrecto";
		BackEnd.Usuario u = BackEnd.usuario(email);
		if (u == null)
			return "05;Usuario o E-mail incorrectos";
		if (!u.password.equals(password))
			return "02;Password incorrecto";
		return "00;" + u.idCliente + ";" + u.razonSocial();
	}

	static String nuevoLight(Map<String, String> p) {
		String nombre = BackEnd.param(p, "razonSocial"), email = BackEnd.param(p, "email");
		if (nombre.isEmpty())
			return "15:Nombre-Razon Social vacío o incorrecto";
		if (BackEnd.param(p, "apellidoPaterno").isEmpty())
			return "16:Apellido Paterno incorrecto";
		if (!EMAIL.matcher(email).matches())
			return "06:E-mail vacío o incorrecto";
		if (BackEnd.usuario(email) != null)
			return "02:Usuario ya existente";
		if (!BackEnd.param(p, "codigoPostal").matches("[0-9]{5}"))
			return "10:Codigo Postal vacío o incorrecto";
		if (BackEnd.param(p, "password").length() != 8)
			return "28:El password debe ser de 8 caracteres";
		BackEnd.Usuario u = new BackEnd.Usuario();
		u.idCliente = "" + BackEnd.siguienteCliente++;
		u.email = email;
		u.password = BackEnd.param(p, "password");
		u.nombre = nombre;
		u.paterno = BackEnd.param(p, "apellidoPaterno");
		u.materno = BackEnd.param(p, "apellidoMaterno");
		u.cp = BackEnd.param(p, "codigoPostal");
		u.nacimiento = BackEnd.param(p, "anioNacimiento") + "-" + BackEnd.param(p, "mesNacimiento") + "-"
				+ BackEnd.param(p, "diaNacimiento");
		BackEnd.usuarios.put(u.idCliente, u);
		return "00;" + u.idCliente;
	}

	static String completar(BackEnd.Usuario u, Map<String, String> p) {
		if (!BackEnd.param(p, "personType").matches("[FMN]"))
			return "04:Tipo de persona vacío o diferente de F, M o N";
		String error = validarDatos(u, p);
		if (error == null)
			error = validarDireccion(p);
		if (error != null)
			return error;
		guardarDatos(u, p);
		u.tipoPersona = BackEnd.param(p, "personType");
		BackEnd.Direccion d = BackEnd.nuevaDireccion("", "", "", "", "", "", "", "", "");
		llenarDireccion(d, p);
		u.direcciones.add(d);
		u.idFacturacion = u.idEntrega = d.id;
		u.light = false;
		return "00;" + u.idCliente;
	}

	static String actualizarDatos(BackEnd.Usuario u, Map<String, String> p) {
		String error = validarDatos(u, p);
		if (error != null)
			return error;
		guardarDatos(u, p);
		return "00";
	}

	/** Personal data of completion and update: the code of the first wrong field, or null. */
	static String validarDatos(BackEnd.Usuario u, Map<String, String> p) {
		String email = BackEnd.param(p, "email");
		if (BackEnd.param(p, "userName").isEmpty())
			return "15";
		if (!BackEnd.param(p, "rfc").matches("[A-Za-z0-9&Ññ]{10,13}"))
			return "05";
		if (!BackEnd.param(p, "phone").matches("[0-9 -]+"))
			return "07";
		if (!EMAIL.matcher(email).matches())
			return "06";
		BackEnd.Usuario otro = BackEnd.usuario(email);
		if (otro != null && otro != u)
			return "02";
		return null;
	}

	static void guardarDatos(BackEnd.Usuario u, Map<String, String> p) {
		u.nombre = BackEnd.param(p, "userName");
		u.paterno = BackEnd.param(p, "userPat");
		u.materno = BackEnd.param(p, "userMat");
		u.rfc = BackEnd.param(p, "rfc");
		u.compfis = BackEnd.param(p, "compfis");
		u.telefono = BackEnd.param(p, "phone");
		u.email = BackEnd.param(p, "email");
		if (p.containsKey("zipCode"))
			u.cp = BackEnd.param(p, "zipCode");
	}

	static String validarDireccion(Map<String, String> p) {
		if (BackEnd.param(p, "state").isEmpty())
			return "08";
		if (BackEnd.param(p, "local").isEmpty())
			return "09";
		if (!BackEnd.param(p, "zipCode").matches("[0-9]{5}"))
			return "10";
		if (BackEnd.param(p, "colony").isEmpty())
			return "11";
		if (BackEnd.param(p, "street").isEmpty())
			return "12";
		if (BackEnd.param(p, "extNumber").isEmpty())
			return "13";
		if (BackEnd.param(p, "contactName").isEmpty())
			return "19";
		if (!BackEnd.param(p, "contactPhone").matches("[0-9 -]+"))
			return "20";
		return null;
	}

	static void llenarDireccion(BackEnd.Direccion d, Map<String, String> p) {
		d.estado = BackEnd.param(p, "state");
		d.municipio = BackEnd.param(p, "local");
		d.colonia = BackEnd.param(p, "colony");
		d.calle = BackEnd.param(p, "street");
		d.noExt = BackEnd.param(p, "extNumber");
		d.noInt = BackEnd.param(p, "intNumber");
		d.cp = BackEnd.param(p, "zipCode");
		d.contacto = BackEnd.param(p, "contactName");
		d.telContacto = BackEnd.param(p, "contactPhone");
	}

	static BackEnd.Direccion buscarDireccion(BackEnd.Usuario u, String id) {
		for (BackEnd.Direccion d : u.direcciones)
			if (d.id.equals(id))
				return d;
		return null;
	}

	/**
	 * idAddress;zip;state;municipio;colonia;calle;noExt;noInt, then (myAccount) idContact, and the
	 * contact's name and phone. The contact of an address has the address's id.
	 */
	static String direccion(BackEnd.Usuario u, String id, boolean conIdContacto) {
		BackEnd.Direccion d = buscarDireccion(u, id);
		return d.id + ";" + d.cp + ";" + d.estado + ";" + d.municipio + ";" + d.colonia + ";" + d.calle + ";" + d.noExt
				+ ";" + d.noInt + ";" + (conIdContacto ? d.id + ";" : "") + d.contacto + ";" + d.telContacto;
	}
}
