/*
 * Logging helpers whose four methods have empty bodies, so each call does nothing.
 */
package mx.sellevel.officedepot.mx.odar;

public class DebugLog
{
    public static final String LOGTAG = "QCAR";
    
    public static final void LOGE(String nMessage)
    {
    }
    
    public static final void LOGW(String nMessage)
    {
    }
    
    public static final void LOGD(String nMessage)
    {
    }
    
    public static final void LOGI(String nMessage)
    {
    }
    
}
