/*
 * Loads district records into DistrictManager. run only obtains the DistrictManager instance for
 * the stored context, laobingkedb and preferences, printing any exception. parse streams an XML
 * reader through a SAX handler that builds one District per district element and hands it to that
 * same manager when the element closes. The constructor fixes the file name and stores the values
 * both paths pass to DistrictManager.getInstance.
 */
package com.renvaria.task;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvaria.core.ISystem;
import com.renvaria.core.LaoBingListener;
import com.renvaria.db.DistrictManager;
import com.renvaria.model.District;
import com.renvaria.task.operation.BasicAnalytic;

import java.io.IOException;
import java.io.InputStreamReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class TaskSyncDistrict extends AbstractTask {

	/**
	 * Element names the handler compares with localName; the district element opens and closes one
	 * record, and the others are its fields.
	 */
	public final String ELEMENT_DISTRICT = "pre_common_district";
	public final String ELEMENT_ID = "id";
	public final String ELEMENT_NAME = "name";
	public final String ELEMENT_LEVEL = "level";
	public final String ELEMENT_USETYPE = "usetype";
	public final String ELEMENT_UPID = "upid";
	public final String ELEMENT_DISPLAYORDER = "displayorder";

	String path = "";
	InputStreamReader isr = null;
	Context context = null;
	int laobingkedb = 0;
	private SharedPreferences spOtherInfo = null;

	public TaskSyncDistrict(LaoBingListener listeners, ISystem core,
			Context context, int laobingkedb, SharedPreferences spOtherInfo) {
		super(listeners, core);
		this.path = "common_district.xml";
		this.context = context;
		this.laobingkedb = laobingkedb;
		this.spOtherInfo = spOtherInfo;
	}

	@Override
	public void run() throws ClientProtocolException, JSONException,
			IOException {
		try {
			// The returned instance is dropped, so this call matters only for what getInstance
			// itself does; any exception is printed and swallowed, so run never reports a failure
			// to its caller.
			DistrictManager
					.getInstance(context, laobingkedb, spOtherInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void timeoutCallback() {

	}

	@Override
	public BasicAnalytic analytic(String response, String uid, int type, ISystem core) {
		return null;
	}

	@Override
	public BasicAnalytic analytic(String response, String uid, SharedPreferences sharedPrefs,
			int type, ISystem core) {
		return null;
	}

	/**
	 * Carries state between SAX callbacks: the district being built and the name of the last
	 * element opened.
	 */
	private class MySAXHandler extends DefaultHandler {
		private District district = null;
		private String currentElement;

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			currentElement = localName;
			if (ELEMENT_DISTRICT.equals(currentElement)) {
				// A new District starts at each record tag; characters fills its fields until the
				// matching end tag.
				district = new District();
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);

			// Each field is written only while it still holds -1, or an empty name. The first text
			// chunk therefore wins, and later text is ignored, such as whitespace that arrives
			// while currentElement still names a field that has already closed.
			if (ELEMENT_ID.equals(currentElement)) {
				if (district.getDid() == -1) {
					district.setDid(Integer.parseInt(new String(ch, start,
							length)));
				}
			} else if (ELEMENT_NAME.equals(currentElement)) {
				if (district.getName().equals("")) {
					district.setName(new String(ch, start, length));
				}
			} else if (ELEMENT_LEVEL.equals(currentElement)) {
				if (district.getLevel() == -1) {
					district.setLevel(Integer.parseInt(new String(ch, start,
							length)));
				}
			} else if (ELEMENT_USETYPE.equals(currentElement)) {
				if (district.getUsetype() == -1) {
					district.setUsetype(Integer.parseInt(new String(ch, start,
							length)));
				}
			} else if (ELEMENT_UPID.equals(currentElement)) {
				if (district.getUpid() == -1) {
					district.setUpid(Integer.parseInt(new String(ch, start,
							length)));
				}
			} else if (ELEMENT_DISPLAYORDER.equals(currentElement)) {
				if (district.getDisplayorder() == -1) {
					district.setDisplayorder(Integer.parseInt(new String(ch,
							start, length)));
				}
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);
			// On the closing district tag, the finished record goes to the manager instance,
			// fetched with the same arguments run uses.
			if (ELEMENT_DISTRICT.equals(localName)) {
				DistrictManager
						.getInstance(context, laobingkedb, spOtherInfo).addDistrict(district);
			}

		}

	}

	public void parse(InputStreamReader xml)
			throws ParserConfigurationException, SAXException, IOException {
		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
		// the handler reads localName, which only a namespace-aware parser fills
		saxParserFactory.setNamespaceAware(true);
		SAXParser saxParser = saxParserFactory.newSAXParser();
		XMLReader xmlReader = saxParser.getXMLReader();
		// do not resolve external entities
		try {
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			// the parser does not support these features
		}
		MySAXHandler mySAXHandler = new MySAXHandler();
		xmlReader.setContentHandler(mySAXHandler);
		// Parsing is synchronous, so every addDistrict call has happened by the time this returns.
		// A malformed document aborts it with an exception, and so does a non-numeric id, level,
		// usetype, upid or displayorder.
		xmlReader.parse(new InputSource(xml));
	}
}
