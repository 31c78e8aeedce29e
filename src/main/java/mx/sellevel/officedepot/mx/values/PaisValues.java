/*
 * Parallel lookup tables: a spinner position picks the label from one array and the code from the
 * other at the same index. For example, position 7 shows "Ciudad de México" and sends "CMX".
 * Adding or moving a state means changing both arrays together, or labels and codes fall out of
 * step.
 */
package mx.sellevel.officedepot.mx.values;

/**
 * Mexican states: ARRAY_ESTADOS holds the labels the spinners show and ARRAY_ESTADOS_CODES the
 * code sent as "state" at the same index. Index 0 is "none chosen". Both arrays keep the same
 * length and order.
 */
public class PaisValues {

	/**
	 * 33 entries, the empty one plus 32 states, so a fresh spinner starts with nothing chosen.
	 */
	public static final String[] ARRAY_ESTADOS = {
		"",
		"Aguascalientes",
		"Baja California",
		"Baja California Sur",
		"Campeche",
		"Chiapas",
		"Chihuahua",
		"Ciudad de México",
		"Coahuila",
		"Colima",
		"Durango",
		"Estado de México",
		"Guanajuato",
		"Guerrero",
		"Hidalgo",
		"Jalisco",
		"Michoacán",
		"Morelos",
		"Nayarit",
		"Nuevo León",
		"Oaxaca",
		"Puebla",
		"Querétaro",
		"Quintana Roo",
		"San Luis Potosí",
		"Sinaloa",
		"Sonora",
		"Tabasco",
		"Tamaulipas",
		"Tlaxcala",
		"Veracruz",
		"Yucatán",
		"Zacatecas"
	};
	
	/**
	 * Also 33 entries; an empty code goes with the empty label.
	 */
	public static final String[] ARRAY_ESTADOS_CODES = {
		"",
		"AGU",
		"BCN",
		"BCS",
		"CAM",
		"CHP",
		"CHH",
		"CMX",
		"COA",
		"COL",
		"DUR",
		"MEX",
		"GUA",
		"GRO",
		"HID",
		"JAL",
		"MIC",
		"MOR",
		"NAY",
		"NLE",
		"OAX",
		"PUE",
		"QUE",
		"ROO",
		"SLP",
		"SIN",
		"SON",
		"TAB",
		"TAM",
		"TLA",
		"VER",
		"YUC",
		"ZAC"
	};
}
