/*
 * Wraps app-private file storage using one output stream (fos) and one input stream (fin) held as
 * fields. It can also upload an open file line by line over HTTP. quintoFileCreate must come
 * before quintoFileWrite or quintoFileOutputClose. quintoFileOpen must come before any read or the
 * send method, and quintoFileInputClose after. Only the create and open methods use the filename
 * argument; the others act on the stream last set. I/O errors are swallowed and reported as false
 * or a shortened result.
 */
package norreVel.app.jeebboo;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class QuintoFileManipulate {
	
	Context context;
	FileInputStream fin = null;
	FileOutputStream fos = null;
	
	public QuintoFileManipulate (Context context) {	
		this.context = context;
	}
	
	public boolean quintoFileCreate (String filename, int mode) {
		
		boolean success = false;
		
		try {
			// mode goes straight to openFileOutput, for example Context.MODE_PRIVATE to overwrite
			// or MODE_APPEND to add to an existing file.
			fos = context.openFileOutput(filename, mode);
			success = true;
		} catch (FileNotFoundException e) {};
		
		return success;
	}
	
	public boolean quintoFileOpen (String filename) {
		
		boolean success = false;
		
		try {
			fin = context.openFileInput(filename);
			success = true;
		} catch (FileNotFoundException e) {};
		
		return success;
	}

	public String quintoFileRead (String filename) {
		// Reads from fin, so quintoFileOpen must have succeeded first; the stream is left open for
		// quintoFileInputClose.
		InputStreamReader isr = new InputStreamReader(fin);
		BufferedReader br = new BufferedReader(isr);
		String line;
		StringBuilder text = new StringBuilder("");
		try {
			while ((line = br.readLine()) != null) {
				// Every line gets "\n" appended, so a file without a trailing newline comes back
				// with one.
				text.append(line);
				text.append("\n");
			}
		} catch (IOException e) {};
		return text.toString();
	}
	
	public ArrayList<String> quintoFileReadtoArray (String filename) {
	    InputStreamReader isr = new InputStreamReader(fin);
		BufferedReader br = new BufferedReader(isr);
	    String line;
		ArrayList<String> lines = new ArrayList<String>();
		try {
			// readLine strips line terminators, so each element holds just the line text.
			while ((line = br.readLine()) != null) {
				lines.add(line);
			}
		} catch (IOException e) {};
		
		return lines;
	}
	
	// sends every line of the open file as a GET to URI1 + line, then asks URI2 whether all arrived ("1")
	public boolean quintoFileReadSendLine (String URI1, String URI2, String filename){
		
	    	InputStreamReader fileReader = new InputStreamReader(fin);
			String line;
			int i = 0;
			BufferedReader fileBuf = new BufferedReader(fileReader);
		 	HttpClient httpclient = new DefaultHttpClient();
			List<Integer> listofsent = new ArrayList<Integer>();
		    boolean complete = false;
			try {
				
				// One HttpGet is reused with a new URI per line; consumeContent frees the
				// connection so the client can execute the next request.
				HttpGet httpget = new HttpGet ();
				
				try {
				while ((line = fileBuf.readLine()) != null)
					{
					i++;
					// The encoded line is appended directly to URI1, so URI1 must already end
					// where the value belongs; for example, the line "a b" is sent as "a+b".
					httpget.setURI(new URI(URI1+ URLEncoder.encode(line, "UTF-8")));
					httpclient.execute(httpget).getEntity().consumeContent();
					listofsent.add(i);
					}
				} catch (IOException e) {};
				
				httpget.setURI(new URI(URI2));
				HttpResponse response = httpclient.execute(httpget);
		        BufferedReader responseBuf = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				line = responseBuf.readLine();
				responseBuf.close();
				// Only an exact "1" on the first response line gives true; an empty body makes
				// line null, which throws and leaves complete false.
				if (line.equals("1")) complete = true; else complete = false; 
				
			} catch (Exception e) {} finally {
				httpclient.getConnectionManager().shutdown();
			}
		
		return complete;
	}
	
	public boolean quintoFileWrite (String filename, String input) {
		boolean success = false;
		
		// Without a successful quintoFileCreate the write is skipped and false returned; bytes use
		// the platform default charset.
		if (fos!=null) try {
			fos.write(input.getBytes());
			success = true;
		} catch (IOException e) {};
		
		return success;
	}
	
	public boolean quintoFileOutputClose (String filename) {
		
		boolean success = false;
		
		try {
			fos.close();
			success = true;
		} catch (IOException e) {};
		
		return success;
	}
	
	public boolean quintoFileInputClose (String filename) {
		
		boolean success = false;
		
		try {
			fin.close();
			success = true;
		} catch (IOException e) {};
		
		return success;
	}
	
}
