/*
 * Sends a new unit to a SOAP service. The constructor copies the NewUnitate's fields into one
 * request envelope, re-encoding the image as Base64 JPEG. sendUnit posts that envelope, returns a
 * Boolean and keeps any error text for getErrorMessage. The envelope is built once, so every
 * sendUnit call sends the same data. generateNoteOnSD writes text to a file in a Notes folder on
 * external storage and is not called by the send path.
 */
package com.dalravan.TouristInformator.add;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.dalravan.TouristInformator.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ConnectException;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SendUnitFetcher {
	/**
	 * Main variables here
	 * */

	private final String NAMESPACE = "http://www.travel-app.example/";
	private final String METHOD_NAME = "internalFunctionXML";
	final String SOAP_ACTION = "SQLSelectXML";
	private final String URL = "https://www.travel-app.example/soap";
	private final SoapSerializationEnvelope envelope;
	/**
	 * Cleared at the start of each sendUnit and set only by its exception handlers.
	 */
	String ErrorMessage = "";
	/**
	 * Constructs the SOAP object
	 * Method name, input names and input variables must be provided and in corresponding positions
	 * */
	public SendUnitFetcher(String lang,String token,NewUnitate nUnit)
	{
		SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
		Request.addProperty("function","SOAPAddUnit");
		Request.addProperty("token",token);
		Request.addProperty("lang",lang);
		
		Request.addProperty("id",String.valueOf(nUnit.getcategory()));
		
		// The subcategory must be set before construction, and its id is split on dashes; for
		// example '12-34' sends subcatID 12 and subsubcatID 34, while fewer parts add neither
		// property.
		String[] IDs = nUnit.getSubSubCat().getID().split("-");
		
		if(IDs.length >= 2)
		{
			Request.addProperty("subcatID",IDs[0]);
			Request.addProperty("subsubcatID",IDs[1]);
		}
		

		Request.addProperty("stars",String.valueOf(nUnit.getClassificationID()));
		// The city must also be set before construction, since its id is read here.
		Request.addProperty("cityID",String.valueOf(nUnit.getCity().getCityID()));
		
		Request.addProperty("name",nUnit.getUnitateName());
		Request.addProperty("address",nUnit.getAddress());
		Request.addProperty("telefon",nUnit.getTelefon());
		Request.addProperty("email",nUnit.getEmail());
		Request.addProperty("web",nUnit.getWebsite());
		Request.addProperty("description",nUnit.getDescription());
		Request.addProperty("openat",nUnit.getOpenTime());

		Request.addProperty("capacity",nUnit.getCapacitate());
		Request.addProperty("rooms",nUnit.getRoomCapacitate());
		Request.addProperty("latitude",String.valueOf(nUnit.getLatitude()));
		Request.addProperty("longitude",String.valueOf(nUnit.getLongitude()));
		// The image is read and encoded here during construction, not when sending; a blank path
		// sends an empty string.
		Request.addProperty("image",ImageToBase64(nUnit.getUnitImage()));
		//construct envelope
		envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		envelope.dotNet = false;
		envelope.setOutputSoapObject(Request);
		
	}
	public String getErrorMessage()
	{
		return(ErrorMessage);
	}
	
	/**
	 * Reads the file twice, first only its size and then the pixels at a sample size chosen from
	 * that size, then compresses to JPEG at quality 70 and Base64-encodes the bytes; the path must
	 * not be null.
	 */
	public String ImageToBase64(String path)
	{
		if(!path.trim().equalsIgnoreCase(""))
		{
			BitmapFactory.Options _opt = new BitmapFactory.Options();
			_opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path,_opt);

			// Smallest subsampling that keeps the image within 800x600 pixels
			int _scale = 1;
			while ( _opt.outWidth*_opt.outHeight * (1 / Math.pow(_scale, 2)) >  (800*600) ) _scale++; 
			

			
			 
			// For example a 2000x1500 image has 3,000,000 pixels; at scale 2 that is 750,000,
			// still above 480,000, and at scale 3 about 333,333, so inSampleSize is 3.
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = _scale;


			Bitmap b = BitmapFactory.decodeFile(path,opts);
			// A file that is missing or cannot be decoded sends an empty image string too.
			if(b == null) return("");

			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			b.compress(Bitmap.CompressFormat.JPEG, 70, bao);
			byte [] ba = bao.toByteArray();
			try {
				// The bytes are already copied out, so closing only releases the stream.
				bao.close();
			} catch (IOException e) {
				e.printStackTrace();
			}



			return(Base64.encodeBytes(ba));
		}else
		{
			return("");
		}
	}
	/**
	 * Creates the Notes folder if needed and overwrites the named file with sBody; IO errors are
	 * printed, not thrown.
	 */
	public void generateNoteOnSD(String sFileName, String sBody){
		try
		{
		    File root = new File(Environment.getExternalStorageDirectory(), "Notes");
		    if (!root.exists()) {
		        root.mkdirs();
		    }
		    File gpxfile = new File(root, sFileName);
		    FileWriter writer = new FileWriter(gpxfile);
		    try {
		        writer.append(sBody);
		        writer.flush();
		    } finally {
		        // The writer is closed even when append or flush throws.
		        writer.close();
		    }
		    
		}
		catch(IOException e)
		{
		     e.printStackTrace();
		}
	}
	/**
	 * Success means the call returned without throwing; ErrorMessage is cleared first, so it only
	 * ever holds this call's failure text.
	 */
	public Boolean sendUnit()
	{
		Boolean b= false;
		ErrorMessage = "";

        SoapObject bodyIn;
		//init SOAP with URL and parameters
		HttpTransportSE httpRequest = new HttpTransportSE(URL);

		try
		{
			httpRequest.debug = true;
			//make request
			httpRequest.call(SOAP_ACTION, envelope);
			//store response

            Log.d("hm",httpRequest.responseDump);

             bodyIn = (SoapObject) envelope.bodyIn;
             if(ErrorMessage.trim().equals(""))
             {
            	b = true;
             }else
            	 b = false;
			
			
		}catch (ConnectException ce)
		{
			ce.printStackTrace();
			// A lost connection gets a fixed user-facing message; any other failure reports the
			// exception's own text.
			ErrorMessage = "Conexiune la internet întreruptă. Încearcă din nou";
		}
		catch (Exception e)
		{
			e.printStackTrace();
			ErrorMessage = e.toString();
		}
		return(b);
	}
}
