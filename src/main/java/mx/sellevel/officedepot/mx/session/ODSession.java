/*
 * Keeps login, cart and push-token state in one private SharedPreferences file. Reads and writes
 * go through the static sharedPref and editor, which every new instance replaces, so all instances
 * share the latest handle, and each setter commits at once. Promo-card cart items are stored per
 * client under cartItemsWithPromoCard plus the current idClient, as one string of
 * "idProduct:idSecuencia:descript:idPromotion;" entries that the add, remove and exists methods
 * build and search with string operations. The device token is saved with the app's versionName so
 * callers can tell whether it belongs to the running version.
 */
package mx.sellevel.officedepot.mx.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ODSession
{
	//Atributos
	public static final String TAG = "ODSession";
	private static final String SHARED = "OfficeDepotMex_Preferences";
	
    private static final String key_deviceToken = "deviceToken";
    private static final String key_deviceTokenVersion = "deviceTokenVersion";
    private static final String userName = "userName";
    private static final String idClient = "idClient";
    private static final String cartItemsWithPromoCard = "cartItemsWithPromoCard"; //por usario
    private static final String itemsInCart = "itemsInCart";   
    
    private static final String datFile_md5 = "datFile_md5";
    private static final String xmlFile_md5 = "xmlFile_md5";
    
    
    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
    
    private Context context;

    /**
     * Static, so the constructor call rebinds these for every ODSession instance.
     */
    private static SharedPreferences sharedPref;
    private static SharedPreferences.Editor editor;
	
    

	public ODSession(Context context_param)
	{
		context = context_param;		
		sharedPref = context.getSharedPreferences(SHARED,Context.MODE_PRIVATE);		
		editor = sharedPref.edit();
	}
	
	
	public void storeSession(String idC, String name)
	{
			this.editor.putString(ODSession.idClient, idC);
			this.editor.putString(ODSession.userName, name);
			this.editor.putInt(ODSession.itemsInCart, 0);			
			
			// A login starts the new client with an empty promo list and a zero item count.
			this.editor.putString(ODSession.cartItemsWithPromoCard+idC, "");
			
			this.editor.commit();
	}
	
	
	public void resetSession()
	{
		// Read before clearing so the promo key of the client being logged out is the one removed;
		// putting null removes a key.
		String idC = sharedPref.getString(ODSession.idClient, "");
		
		this.editor.putString(ODSession.idClient, null);
		this.editor.putString(ODSession.userName, null);
		this.editor.putInt(ODSession.itemsInCart, 0);
		
		this.editor.putString(ODSession.cartItemsWithPromoCard+idC, null);
				
		this.editor.commit();
	}
	
	
	public String getIdClient()
	{
		return sharedPref.getString(ODSession.idClient, null);
	}
	
	
	/**
	 * Always returns "", with nothing read from storage.
	 */
	public String getIdUser()
	{
		return "";
	}
	
	
	public String getUserName()
	{
		return sharedPref.getString(ODSession.userName, null);
	}
	
	
	public void setItemsInCart(int items)
	{
		this.editor.putInt(ODSession.itemsInCart, items);
		this.editor.commit();
	}
	
	
	public void addItemsInCart(int items)
	{
		// Read-modify-write with no bounds check, so removing more than stored goes negative, e.g.
		// 2 - 3 stores -1.
		int total_items = getItemsInCart()+items;
		this.editor.putInt(ODSession.itemsInCart, total_items);
		this.editor.commit();
	}
	
	
	public void removeItemsInCart(int items)
	{
		int total_items = getItemsInCart()-items;
		this.editor.putInt(ODSession.itemsInCart, total_items);
		this.editor.commit();
	}
	
	
	public void removeItemsInCart()
	{
		this.editor.putInt(ODSession.itemsInCart, 0);
		this.editor.commit();
	}
	
	
	public int getItemsInCart()
	{
		return sharedPref.getInt(ODSession.itemsInCart, 0);
	}
	
	
	public String getUserCartItemsWithPromoCard()
	{
		// With no client stored, idC is "" and the bare cartItemsWithPromoCard key is used.
		String idC = sharedPref.getString(ODSession.idClient, "");
		return sharedPref.getString(ODSession.cartItemsWithPromoCard+idC, null);
	}
	

	public void removeAllUserCartItemsWithPromoCard()
	{
		String idC = sharedPref.getString(ODSession.idClient, "");
		this.editor.putString(ODSession.cartItemsWithPromoCard+idC, "");	
		this.editor.commit();
	}
	
	
	public void addOneUserCartItemsWithPromoCard(String idProduct, String idSecuencia, String descript, String idPromotion)
	{		
		String idC = sharedPref.getString(ODSession.idClient, "");		
		String currentUsercartItemsWithPromoCard = getUserCartItemsWithPromoCard();		
		
		// Null and empty both start a new list; otherwise the entry is appended. E.g. "" then
		// ("10","2","x","P") gives "10:2:x:P;", and ("11","1","y","Q") then gives
		// "10:2:x:P;11:1:y:Q;".
		if(currentUsercartItemsWithPromoCard == null)//no existen items
		{
			this.editor.putString(ODSession.cartItemsWithPromoCard+idC, idProduct+":"+idSecuencia+":"+descript+":"+idPromotion+";");	
		}
		else if(currentUsercartItemsWithPromoCard.length() <= 0) //no existen items
		{
			this.editor.putString(ODSession.cartItemsWithPromoCard+idC, idProduct+":"+idSecuencia+":"+descript+":"+idPromotion+";");
		}
		else
		{
			this.editor.putString(ODSession.cartItemsWithPromoCard+idC, currentUsercartItemsWithPromoCard+idProduct+":"+idSecuencia+":"+descript+":"+idPromotion+";");	
		}
		
		this.editor.commit();
	}	
	
	
	public void removeOneUserCartItemsWithPromoCard(String idProduct, String idSecuencia)
	{		
		String idC = sharedPref.getString(ODSession.idClient, "");		
		String currentUsercartItemsWithPromoCard = getUserCartItemsWithPromoCard();			
		
		if(currentUsercartItemsWithPromoCard != null && currentUsercartItemsWithPromoCard.length() > 0)
		{
			//de otra manera no hay items en el carrito
			
			// Matched after a ';' (one is put before the list), so only a whole entry's start
			// matches; the index found is that entry's start in the list itself.
			int start_index = (";"+currentUsercartItemsWithPromoCard).indexOf(";"+idProduct+":"+idSecuencia+":");
			
			if(start_index > -1) //existe
			{	          
	            // Cuts from the entry's start through its closing ';', removing the first match
	            // only. E.g. removing ("11","1") from "10:2:x:P;11:1:y:Q;" finds start 9 and end
	            // 17, leaving "10:2:x:P;".
	            int end_index = currentUsercartItemsWithPromoCard.indexOf(';',start_index);	            
	            String newUsercartItemsWithPromoCard = currentUsercartItemsWithPromoCard.substring(0,start_index)+currentUsercartItemsWithPromoCard.substring(end_index+1, currentUsercartItemsWithPromoCard.length());	                
	            	            
	            this.editor.putString(ODSession.cartItemsWithPromoCard+idC, newUsercartItemsWithPromoCard);          
	        }	
			
			this.editor.commit();
		}		
	}
	
	
	public boolean existsItemOnUserCartItemsWithPromoCard(String idProduct, String idSecuencia)
	{
		boolean result = false;
		
		String currentUsercartItemsWithPromoCard = getUserCartItemsWithPromoCard();
		
		if(currentUsercartItemsWithPromoCard == null) //no existen items
		{
			result = false;
		}
		else if(currentUsercartItemsWithPromoCard.length() <= 0) //no existen items
		{
			result = false;
		}
		else
		{			
			// Matches on product and sequence only; descript and idPromotion are ignored here,
			// unlike the _detail check.
			if((";"+currentUsercartItemsWithPromoCard).contains(";"+idProduct+":"+idSecuencia+":"))
			{
				result = true;
			}
			else
			{
				result = false;
			}
		}
		
		return result;
	}
	
	
	public boolean existsItemOnUserCartItemsWithPromoCard_detail(String idProduct, String idSecuencia, String descript, String idPromotion)
	{
		boolean result = false;
		
		String currentUsercartItemsWithPromoCard = getUserCartItemsWithPromoCard();
		
		if(currentUsercartItemsWithPromoCard == null) //no existen items
		{
			result = false;
		}
		else if(currentUsercartItemsWithPromoCard.length() <= 0) //no existen items
		{
			result = false;
		}
		else
		{			
			// Requires the whole entry, closing ';' included, so a differing descript or
			// idPromotion does not match.
			if((";"+currentUsercartItemsWithPromoCard).contains(";"+idProduct+":"+idSecuencia+":"+descript+":"+idPromotion+";"))
			{
				result = true;
			}
			else
			{
				result = false;
			}
		}
		
		return result;
	}
	
	
	public void setDeviceToken(String token)
	{		
		// The token is stored even if the version lookup fails; the saved version then keeps its
		// earlier value.
		this.editor.putString(ODSession.key_deviceToken, token);
		
		try
        {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = pInfo.versionName;
            
            this.editor.putString(ODSession.key_deviceTokenVersion, version);
        }
        catch(PackageManager.NameNotFoundException e)
        {
        }        			
		
		this.editor.commit();
	}
	
	
	public String getDeviceToken()
	{
		String value = sharedPref.getString(ODSession.key_deviceToken, null);
		
		if(value == null)
		{
			// A missing token becomes "0" and is saved with the current version, so
			// isDeviceTokenOfThisVersion then returns true.
			value = "0";
			setDeviceToken(value);
		}
		
		return value;
	}


	public boolean isDeviceTokenOfThisVersion()
	{
		boolean result = false;		
		String deviceTokenVersion = sharedPref.getString(ODSession.key_deviceTokenVersion, null);
		
		if(deviceTokenVersion!=null)
		{
			try
	        {
				PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	            String version = pInfo.versionName;
	            
	            // Case-insensitive match; the result is false when no version was saved or the
	            // package lookup fails.
	            if(deviceTokenVersion.equalsIgnoreCase(version))
	            {
	            	result = true;	            	
	            }
	        }
	        catch(PackageManager.NameNotFoundException e)
	        {
	        }        			
		}
		
		return result;
	}
	
	public void resetDeviceToken()
	{
		// Both keys are removed, so the next getDeviceToken stores "0" again.
		editor.putString(ODSession.key_deviceToken, null);
		editor.putString(ODSession.key_deviceTokenVersion, null);
		editor.commit();
	}
	
	
	/**
	 * Always "0", with nothing read from storage.
	 */
	public String getDeviceType()
	{
		return "0";
	}
	
	public void storeDatFileMD5(String md5)
	{		
		this.editor.putString(ODSession.datFile_md5, md5);		
		this.editor.commit();		
	}
	
	public String getDatFileMD5()
	{		
		// Both MD5 getters return "" when nothing has been stored.
		return sharedPref.getString(ODSession.datFile_md5, "");		
	}
	
	public void storeXmlFileMD5(String md5)
	{		
		this.editor.putString(ODSession.xmlFile_md5, md5);		
		this.editor.commit();		
	}
	
	public String getXmlFileMD5()
	{		
		return sharedPref.getString(ODSession.xmlFile_md5, "");		
	}
}
