/*
 * Downloads one city's data for offline use, entirely inside the constructor, blocking the calling
 * thread. For each of four categories, it sends a SOAP list request and stores the encrypted
 * response. It then parses that response and, for each unit, calls DownloadUnit and fetches any
 * images not already in FileCache. Progress is reported through the task. Finally it writes a
 * timestamp to update.dat, whose non-empty content CategoriesHandler.OfflineCityExists reads as
 * proof that the city is available offline.
 */
package com.dalravan.TouristInformator.download;

import android.content.Context;
import android.os.Environment;
import android.util.Xml;

import com.dalravan.TouristInformator.Base64;
import com.dalravan.TouristInformator.FileCache;
import com.dalravan.TouristInformator.Globals;
import com.dalravan.TouristInformator.GpsCoord;
import com.dalravan.TouristInformator.MainPage;
import com.dalravan.TouristInformator.MyLocation;
import com.dalravan.TouristInformator.R;
import com.dalravan.TouristInformator.SimpleCrypto;
import com.dalravan.TouristInformator.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.GZIPInputStream;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class DownloadFetcher {
  
	private final String NAMESPACE= "http://www.namespace-host.example/";
	private final String METHOD_NAME = "internalFunctionXML";  //internalFunctionXML
    private final String SOAP_ACTION = "SQLSelectXML";  //SQLSelectXML
    private final String URL="http://www.soap-host.example/soap";
    /**
     * Set by the constructor loop for the current pass and passed on by DownloadUnit to
     * saveUnitToSD.
     */
    String kat_id;
    Context _context;
    private Globals GlobalVariables;
	public DownloadFetcher(String cityID, Context context, MainPage.DownloadTask task) {
		GlobalVariables = (Globals) context.getApplicationContext();
		_context=context;
		
		// Each pass picks the server category code, shows the matching message, and then makes its
		// own request; a failure in one pass moves on to the next.
		for(int i=0;i<4;i++)
			{
				
				SoapObject request;
				switch (i) {
				case 0: kat_id="1"; task.UpdateMessage(_context.getString(R.string.download_hotels));break;
				case 1: kat_id="2"; task.UpdateMessage(_context.getString(R.string.download_restaurants));break;
				case 2: kat_id="5"; task.UpdateMessage(_context.getString(R.string.download_servicii));break;
				case 3: kat_id="13"; task.UpdateMessage(_context.getString(R.string.download_atractii));break; 
				}
				
				// Create SOAP request->
			    request = new SoapObject(NAMESPACE, METHOD_NAME);
			    request.addProperty("function", "SOAPGetUnitList");
			    request.addProperty("soaplang", GlobalVariables.getLanguage());
			    request.addProperty("category", kat_id); 
	
			    
			    // The option value joins the stored latitude, longitude and city ID with commas,
			    // for example "45.1,21.2,17".
			    String str_gps=String.valueOf(GlobalVariables.GetLocLatitude())+","+String.valueOf(GlobalVariables.GetLocLongitude())+","+cityID;
			    
			    request.addProperty("option", str_gps);
			    // Starting at 0 with a limit of 20000 asks for the whole list in a single reply.
			    request.addProperty("limitstart", "0");
			    request.addProperty("limit", "20000");
			    request.addProperty("perimetru", String.valueOf(2000000));
			    request.addProperty("images", "1");
	
			    
			    //Setup SOAP envelope
			    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			    envelope.dotNet = false;
			    envelope.setOutputSoapObject(request);
	
			    // Create the connection and call the web service.
			    HttpTransportSE httpRequest = new HttpTransportSE(URL);
			    try {
			        httpRequest.debug = true;
			        // A blocking call; any exception from here on jumps to the outer catch and
			        // skips the rest of this category.
			        httpRequest.call(SOAP_ACTION, envelope);
	
			        // Get Response 
			        SoapObject response = (SoapObject)envelope.bodyIn;
			        // The first property of the response body holds the XML text of the unit list.
			        String res=response.getProperty(0).toString();

			        // The response is saved before parsing, so the file
			        // TIData/<language>/<city>/<code>.dat is replaced even if the XML later fails
			        // to parse.
			        saveDataToSD(GlobalVariables.getLanguage(), kat_id,cityID,SimpleCrypto.encrypt("ENCRYPTION_KEY_PLACEHOLDER", res));
			        DownloadDataParser dParser = new DownloadDataParser();
			        Xml.parse(res, dParser);
			        ArrayList<UnitData> datas = dParser.getData();
			        
			        for(int j=0; j<datas.size(); j++) {
			        	ArrayList<String> images= datas.get(j).getImages();
			        	String unitID=datas.get(j).getID();
			        	String map_url=datas.get(j).getMap();
			        	// Each unit's details and map are fetched before its images.
			        	DownloadUnit(unitID,cityID, map_url);
				        // j is zero-based, so three units report (0,3), (1,3) and (2,3).
				        task.PublishProgress(j,datas.size());
				        for(int l=0; l<images.size(); l++) {
				        	// One entry may pack several URLs; "a.jpg|b.jpg" gives two downloads,
				        	// and blank pieces are skipped.
				        	String[] tmpImg=images.get(l).split("\\|"); 
				        	for(int k=0; k<tmpImg.length; k++) {
						        	String url=tmpImg[k];
						        	if (!url.trim().equalsIgnoreCase("")) {
						        		// detect if file already exists
						        		  FileCache filecache = new FileCache(context); 
						        		  File f=filecache.getFile(url);
						        		  // Any file already present for the URL is taken as
						        		  // complete, so it is not fetched again.
						        		  if (!f.exists()) {
						        			try {
						        			URL myFileUrl ;
						                    HttpURLConnection conn; 
								        	myFileUrl =new URL(url);
								                
											conn= (HttpURLConnection) myFileUrl.openConnection();
							                // Connecting and each read may each wait up to 60
							                // seconds.
							                conn.setConnectTimeout(60000);
							                conn.setReadTimeout(60000);
							                conn.setInstanceFollowRedirects(true);
							                // Failures to connect or HTTP errors throw here and
							                // are caught for this image only.
							                InputStream is = conn.getInputStream();
							                OutputStream os = new FileOutputStream(f);
							                try {
							                	Utils.CopyStream(is, os);
							                } catch (IOException e) {
							                	// A part written would pass for the whole image next time.
							                	f.delete();
							                	throw e;
							                } finally {
							                	os.close();
							                	is.close();
							                	conn.disconnect();
							                }
						        			} catch (Exception e) {
						        				// Only this image is missed; the other images and units go on.
						        				e.printStackTrace();
						        			}
						        		  }
						        	}
					    	}
			        	}
			        }
			    } catch (Exception e){
			        e.printStackTrace();
			    }
			}  
		
		
		// write update time
	    try 
		    {
	    	
		        // Written after all four passes, even if some of them failed; without mounted
		        // storage, nothing is written and the city is not shown as offline.
		        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		        {
			            File root = new File(Environment.getExternalStorageDirectory(), "TIData/"+GlobalVariables.getLanguage()+"/"+cityID);
			            if (!root.exists()) {
			                root.mkdirs();
			            }
	
			            File gpxfile = new File(root, "update.dat");
	
			            FileWriter writer = new FileWriter(gpxfile);
			            // The time is formatted in the device's default locale style.
			            String currentDateTimeString = DateFormat.getDateTimeInstance().format(new Date());
			            writer.append(currentDateTimeString);
			            writer.flush();
			            writer.close();
		        }
	 } catch(IOException e) { e.printStackTrace(); }
	    
	}
	
	public void Download() {
	}
	
	
	/**
	 * Fetches one unit's details over SOAP and saves them encrypted, then downloads its map image
	 * into FileCache unless the file is already there.
	 */
	public void DownloadUnit(String _id, String cityID, String map_url) {
		SoapObject request = new SoapObject("http://www.soap-host.example/", METHOD_NAME);
	    request.addProperty("function", "SOAPGetUnit");
	    request.addProperty("lang", GlobalVariables.getLanguage()); 
	    request.addProperty("uid", _id); 
	    // get coords 
	   
	    MyLocation mylocation = new MyLocation(_context);
	    // A fresh location is read for every unit, unlike the list request, which uses the stored
	    // location from Globals.
	    GpsCoord gps = mylocation.getGPS();
	    String str_gps=String.valueOf(gps.GetLatitude())+","+String.valueOf(gps.GetLongitude());
	    request.addProperty("latlong", str_gps);
	    
	    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	    envelope.dotNet = false;
	    envelope.setOutputSoapObject(request);

	    HttpTransportSE httpRequest = new HttpTransportSE(URL);
	    
	    try {
	        httpRequest.debug = true;
	        httpRequest.call(SOAP_ACTION, envelope);

	        // Get Response 
	        SoapObject response = (SoapObject)envelope.bodyIn;
	        // The encrypted detail goes to TIData/<language>/<city>/units/<uid>.dat.
	        saveUnitToSD(GlobalVariables.getLanguage(), kat_id,cityID,_id,SimpleCrypto.encrypt("ENCRYPTION_KEY_PLACEHOLDER", response.getProperty(0).toString()));

	    } catch (Exception e){
	        e.printStackTrace();
	    }
	    // A separate try, so the map is still fetched when the detail request failed.
	    try {
	    	if (!map_url.trim().equalsIgnoreCase("")) {
				URL myFileUrl ;
	            HttpURLConnection conn; 
	            FileCache filecache = new FileCache(_context); 
        	    File f=filecache.getFile(map_url);
        	    if (!f.exists()) {
	            	myFileUrl =new URL(map_url);
	                conn= (HttpURLConnection) myFileUrl.openConnection();
	                conn.setConnectTimeout(60000);
	                conn.setReadTimeout(60000);
	                conn.setInstanceFollowRedirects(true);
	                InputStream is = conn.getInputStream();
	                OutputStream os = new FileOutputStream(f);
	                try {
	                	Utils.CopyStream(is, os);
	                } catch (IOException e) {
	                	// A part written would pass for the whole map next time.
	                	f.delete();
	                	throw e;
	                } finally {
	                	os.close();
	                	is.close();
	                	conn.disconnect();
	                }
        	    }
	    		
	    	}
    	
	    } 
	    catch (Exception e) {
	    	e.printStackTrace();
		}
	}
	


	/**
	 * Writes Content to TIData/<Language>/<CityID>/<CatID>.dat, replacing any earlier file.
	 * Returns true only after the write finishes, and false when storage is not mounted or an
	 * IOException is caught.
	 */
	public Boolean saveDataToSD(String Language, String CatID, String CityID,  String Content)
	{
		  Boolean ret=false;
	      try 
		      {
		          if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		          {
			            File root = new File(Environment.getExternalStorageDirectory(), "TIData/"+Language+"/"+CityID);
			            if (!root.exists()) {
			                root.mkdirs();
			            }
		
			            File gpxfile = new File(root, CatID+".dat");
		
			            FileWriter writer = new FileWriter(gpxfile);
			            writer.append(Content);
			            writer.flush();
			            writer.close();
			            ret=true;
		         }
		 } catch(IOException e) { e.printStackTrace(); }
	     return ret;
	}
	
	
	/**
	 * Writes Content to TIData/<Language>/<CityID>/units/<unitID>.dat. CatID plays no part in the
	 * path. Returns false when storage is not mounted, the write fails, or the path leaves the
	 * units folder.
	 */
	public Boolean saveUnitToSD(String Language, String CatID, String CityID, String unitID,  String Content) {
			  Boolean ret=false;
			  try 
				  {
					  if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
					  {
						  File root = new File(Environment.getExternalStorageDirectory(), "TIData/"+Language+"/"+CityID+"/units");
						  if (!root.exists()) {
						      root.mkdirs();
						  }
		
						  File gpxfile = new File(root, unitID+".dat");
						  // The trailing separator makes a sibling such as "units2" fail the
						  // prefix test; a unitID like "../../a" resolves outside rootPath and is
						  // rejected.
						  String rootPath = root.getCanonicalPath() + File.separator;
						  if (!gpxfile.getCanonicalPath().startsWith(rootPath)) {
						      return ret;
						  }
		
						  FileWriter writer = new FileWriter(gpxfile);
						  writer.append(Content);
						  writer.flush();
						  writer.close();
						  ret=true;
				     }
				  } catch(IOException e) { e.printStackTrace(); }
			  return ret;
	}
	
	    /**
	     * Base64-decodes the text, skips its first 4 bytes, gunzips the rest and reads it as
	     * UTF-8. Input too short to hold a gzip header after those bytes fails with an
	     * IOException.
	     */
	    public static String Decompress(String zipText) throws IOException {

	    	byte[] gzipBuff = Base64.decode(zipText);
	        ByteArrayInputStream memstream = new ByteArrayInputStream(gzipBuff, 4,  gzipBuff.length - 4);
	        GZIPInputStream gzin = new GZIPInputStream(memstream);
	        final int buffSize = 8192;
	        byte[] tempBuffer = new byte[buffSize];
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        int size;
	        while ((size = gzin.read(tempBuffer, 0, buffSize)) != -1)
	        {
	            baos.write(tempBuffer, 0, size);
	        }
	        gzin.close();
	        byte[] buffer = baos.toByteArray();
	        baos.close();
	        return new String(buffer, "UTF-8");
	    }
	    
	    /**
	     * Gunzips a raw byte array into a UTF-8 string, reading 32 bytes at a time.
	     */
	    public static String decompress(final byte[] compressed) throws IOException {
	        final ByteArrayInputStream is = new ByteArrayInputStream(compressed);
	        final GZIPInputStream gis = new GZIPInputStream(is, 32);
	        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        final byte[] data = new byte[32];
	        int bytesRead;

	        while ((bytesRead = gis.read(data)) != -1) {
	                baos.write(data, 0, bytesRead);
	        }

	        gis.close();
	        is.close();
	        return baos.toString("UTF-8");
	    }
	    	

}
