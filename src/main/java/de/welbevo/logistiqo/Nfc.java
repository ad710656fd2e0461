package de.welbevo.logistiqo;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Parcelable;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

import org.ndeftools.Message;
import org.ndeftools.MimeRecord;

/**
 * Static helpers for NFC foreground dispatch and for reading and writing a single MIME record.
 */
public class Nfc {

	public static final String TAG="Nfc";
	
	/**
	 * Call from the activity's onResume and pass that activity as context, because it is cast to
	 * AppCompatActivity below. type is an optional MIME filter.
	 */
	public static void resume(Context context, String action, String type) {
		Log.i(TAG, "resume");
		NfcAdapter mAdapter = NfcAdapter.getDefaultAdapter(context);
		// Devices without NFC have no adapter, so both resume and pause do nothing there.
		if (mAdapter == null)
			return;
 
		IntentFilter filter = new IntentFilter(action);
		try {
			if (type != null)
				filter.addDataType(type);

		} catch (IntentFilter.MalformedMimeTypeException e) {
			e.printStackTrace();
			// A malformed MIME type leaves foreground dispatch disabled.
			return;
		}

		// Targets the context's own class, so tag intents return to the same activity.
		Intent intent = new Intent(context, context.getClass());
		// reuse the running activity instead of launching a new one for each tag
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent pending = PendingIntent.getActivities(context, 1,
				new Intent[] { intent }, 0);

		// Each inner array is an AND of technologies and the outer array an OR, so a tag matches
		// if it supports Ndef or NdefFormatable.
		String[][] techList = new String[][] { 
				new String[] { Ndef.class.getName() },
				new String[] { NdefFormatable.class.getName() } 
				};

		mAdapter.enableForegroundDispatch((AppCompatActivity) context, pending,
				new IntentFilter[] { filter }, techList);
	}

	/**
	 * Counterpart of resume. Call it from the same activity's onPause.
	 */
	public static void pause(Context context) {
		Log.i(TAG, "pause");
		NfcAdapter mAdapter = NfcAdapter.getDefaultAdapter(context);

		if (mAdapter == null)
			return;

		mAdapter.disableForegroundDispatch((AppCompatActivity) context);
	}

	/**
	 * Writes the given string as a MIME record into the NFC tag carried by the intent.
	 * 
	 * @param intent intent holding the discovered tag
	 * @param message text to write
	 * @return true if the tag was written
	 */
	public static boolean writeTag(Intent intent, String message) {

		Log.i(TAG, "write tag");
		Tag myTag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		// Encoded with the platform default charset. readTag decodes with the default too, so
		// writer and reader must share it.
		byte[] textBytes = message.getBytes();

		byte[] payload = textBytes;

		// The record type holds the MIME type, and the record id is empty.
		NdefRecord record = new NdefRecord(NdefRecord.TNF_MIME_MEDIA,
				"application/de.welbevo.logistiqo".getBytes(), new byte[0], payload);

		return Nfc.writeTag(new NdefMessage(new NdefRecord[] { record }),
				myTag);
	}

	public static String readTag(Intent intent) {
		Parcelable[] messages = intent
				.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
		if (messages != null) {
			Message msg;
			try {
				// Only the first record of the first message is read. An empty message or a
				// non-MIME record throws and yields null.
				msg = new Message((NdefMessage) messages[0]);

				// first record of the first message, expected to be a MIME record
				MimeRecord mimeRecord = (MimeRecord) msg.get(0);

				String s = new String(mimeRecord.getNdefRecord().getPayload());

				return s;

			} catch (Exception e) {
				Log.e(TAG, "error reading tag: " + e.getMessage());
				return null;
			}
			
			
		} else {
			return null;
		}
	}

	/**
	 * This function will write the NdefMessage into the NFC Tag.
	 * 
	 * @param message message to write
	 * @param tag target tag
	 * @return true if the message was written
	 */
	public static boolean writeTag(NdefMessage message, Tag tag) {

		
		
		// Size is computed up front so it can be compared with the tag's capacity.
		int size = message.toByteArray().length;

		try {
			Ndef ndef = Ndef.get(tag);
			if (ndef != null) {

				ndef.connect();
				try {

				if (!ndef.isWritable()) {
					return false;
				}
				// A message larger than the tag's capacity is rejected without writing.
				if (ndef.getMaxSize() < size) {
					return false;
				}

				ndef.writeNdefMessage(message);
				
				return true;
				} finally {
					try {
						ndef.close();
					} catch (IOException e) {
						Log.e(TAG, "error closing tag: " + e.getMessage());
					}
				}
			} else {
				// An unformatted tag is formatted and written in a single step.
				NdefFormatable format = NdefFormatable.get(tag);
				if (format != null) {
					try {
						format.connect();
						format.format(message);
						return true;
					} catch (IOException e) {
						return false;
					} finally {
						try {
							format.close();
						} catch (IOException e) {
							Log.e(TAG, "error closing tag: " + e.getMessage());
						}
					}
				} else {
					return false;
				}
			}
		} catch (Exception e) {
			// write failed
		}

		// Connection loss and I/O errors during the write all end here as false.
		return false;

	}
}
