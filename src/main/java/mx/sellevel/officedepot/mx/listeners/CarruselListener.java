package mx.sellevel.officedepot.mx.listeners;

/*
 * Evento lanzado cuando el carrusel detecta un movimiento rapido.
 */
public interface CarruselListener {

	/*
	 * SWEEP_LEFT = Movimiento a la izquierda
	 * SWEEP_RIGHT = Movimiento a la derecha  
	 */
	public static final int SWEEP_RIGHT = 0;
	public static final int SWEEP_LEFT = 1;

	/**
	 * direction is SWEEP_RIGHT (0) or SWEEP_LEFT (1).
	 */
	public void carruselListener_sweep(int direction);
}
