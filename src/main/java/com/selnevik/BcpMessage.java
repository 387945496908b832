/*
 * Holds a pair of strings that can travel between components as a Parcelable, and offers static
 * builders that turn request data into message strings. The JSON builders produce a chat envelope
 * {"message":{"type":"chat","to","from","ack_mark":"0","request":{...}}}, a command envelope
 * {"cmd":n,"msg":{...}}, or a video envelope keyed by "subject". The XML builders write an action
 * element, with optional child elements named after Bundle keys. Each builder creates fresh
 * objects per call and shares no state with the others or with the Parcelable fields.
 */
package com.selnevik;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Xml;

import com.base.database.AccesssoryBean;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

public class BcpMessage implements Parcelable {
    
    /**
     * remote and signal are written and read in this order; writeToParcel and the Parcel
     * constructor must keep the same order, or the two values arrive swapped.
     */
    String remote;
    String signal;
    
    public BcpMessage(String remote, String signal) {
        this.remote = remote;
        this.signal = signal;
    }

    public BcpMessage(Parcel in) {
        this.remote = in.readString();
        this.signal = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(remote);
        dest.writeString(signal);
    }
    
    /**
     * Raw Creator type; createFromParcel expects a Parcel written by writeToParcel.
     */
    public static final Creator CREATOR = new Parcelable.Creator() {

        @Override
        public BcpMessage createFromParcel(Parcel source) {
            return new BcpMessage(source);
        }

        @Override
        public BcpMessage[] newArray(int size) {
            return new BcpMessage[size];
        }
    };
    

    /**
     * Builds the chat envelope with a single action in request; for example, from "a", to "b" and
     * action "x" give
     * {"message":{"type":"chat","to":"b","from":"a","ack_mark":"0","request":{"action":"x"}}}.
     */
    public static final String buildActionMessage(String user_from,String user_to,String action) {
    	JSONObject jsonObject = new JSONObject();
    	JSONObject jsonMessage = new JSONObject();
    	try {
    		jsonMessage.put("type", "chat");
    		jsonMessage.put("to", user_to);
    		jsonMessage.put("from", user_from);
    		jsonMessage.put("ack_mark", "0");
    		JSONObject jRequest = new JSONObject();
    		jRequest.put("action", action);
    		jsonMessage.put("request", jRequest);
    		// The envelope is attached last, so an exception anywhere earlier in this block makes
    		// the returned string "{}".
    		jsonObject.put("message", jsonMessage);
    	}catch (Exception e) {
    		e.printStackTrace();
		}
		return jsonObject.toString();
        
    }
    
    /**
     * Copies every Bundle entry into msg, then adds under strCmd an array holding one object built
     * from the list entry at pos, or an empty array when the list is empty. isOx only chooses the
     * key that receives getmAcType, "attr" or "sos_sw". A pos outside the list throws
     * IndexOutOfBoundsException, which the catch absorbs, so the result is "{}". For example, cmd
     * 5, an empty list and strCmd "lock" give {"cmd":5,"msg":{"lock":[]}} plus the Bundle fields.
     */
    public static final String buildActionMessageAw1Arrays(int cmd,Bundle bundle,List<AccesssoryBean> mLockList,int pos,String strCmd,boolean isOx) {
    	JSONObject jsonObject = new JSONObject();
    	JSONObject jsonMessage = new JSONObject();
    	try {
    		final Set<String> keys = bundle.keySet();
    		for(String key : keys) {
    			jsonMessage.put(key, bundle.get(key));
            }
    		JSONArray jRequest = new JSONArray();
    		JSONObject jArray = new JSONObject();
    		if (mLockList.size()>0) {
				if (isOx) {
					jArray.put("pid", mLockList.get(pos).getmPid());
					jArray.put("name", mLockList.get(pos).getmAcName());
					jArray.put("attr", mLockList.get(pos).getmAcType());
					jRequest.put(jArray);
				}else {
					jArray.put("pid", mLockList.get(pos).getmPid());
					jArray.put("name", mLockList.get(pos).getmAcName());
					jArray.put("sos_sw", mLockList.get(pos).getmAcType());
					jRequest.put(jArray);
				}
			}
    		jsonMessage.put(strCmd,jRequest);
    		jsonObject.put("cmd", cmd);
    		jsonObject.put("msg", jsonMessage);
    	}catch (Exception e) {
    		e.printStackTrace();
		}
		return jsonObject.toString();
    }
    
    /**
     * Same as the four-argument buildActionMessageAw1, but the attribute object is wrapped in a
     * one-element array under strCmd.
     */
    public static final String buildActionMessageAw1Array(int cmd,Bundle bundle,String strCmd,Bundle bundle_attr) {
    	JSONObject jsonObject = new JSONObject();
    	JSONObject jsonMessage = new JSONObject();
    	try {
    		final Set<String> keys = bundle.keySet();
    		for(String key : keys) {
    			jsonMessage.put(key, bundle.get(key));
            }
    		JSONObject jsonAttr = new JSONObject();
    		final Set<String> keysAttr = bundle_attr.keySet();
    		for(String keyAttr : keysAttr) {
    			jsonAttr.put(keyAttr, bundle_attr.get(keyAttr));
            }
    		JSONArray jRequest = new JSONArray();
    		jRequest.put(jsonAttr);
    		jsonMessage.put(strCmd,jRequest);
    		jsonObject.put("cmd", cmd);
    		jsonObject.put("msg", jsonMessage);
    	}catch (Exception e) {
    		e.printStackTrace();
		}
		return jsonObject.toString();
        
    }
    
    /**
     * Bundle entries become msg fields holding their own objects, and bundle_attr becomes a nested
     * object under strCmd; for example, strCmd "set" with attributes {a=1} gives msg {...,
     * "set":{"a":1}}.
     */
    public static final String buildActionMessageAw1(int cmd,Bundle bundle,String strCmd,Bundle bundle_attr) {
    	JSONObject jsonObject = new JSONObject();
    	JSONObject jsonMessage = new JSONObject();
    	try {
    		final Set<String> keys = bundle.keySet();
    		for(String key : keys) {
    			jsonMessage.put(key, bundle.get(key));
            }
    		JSONObject jsonAttr = new JSONObject();
    		final Set<String> keysAttr = bundle_attr.keySet();
    		for(String keyAttr : keysAttr) {
    			jsonAttr.put(keyAttr, bundle_attr.get(keyAttr));
            }
    		jsonMessage.put(strCmd,jsonAttr);
    		jsonObject.put("cmd", cmd);
    		jsonObject.put("msg", jsonMessage);
    	}catch (Exception e) {
    		e.printStackTrace();
		}
		return jsonObject.toString();
        
    }
    
    /**
     * Smallest command envelope: only the Bundle entries under msg.
     */
    public static final String buildActionMessageAw1(int cmd,Bundle bundle) {
    	JSONObject jsonObject = new JSONObject();
    	JSONObject jsonMessage = new JSONObject();
    	try {
    		final Set<String> keys = bundle.keySet();
    		for(String key : keys) {
    			jsonMessage.put(key, bundle.get(key));
            }
    		jsonObject.put("cmd", cmd);
    		jsonObject.put("msg", jsonMessage);
    	}catch (Exception e) {
    		e.printStackTrace();
		}
		return jsonObject.toString();
        
    }
    
    /**
     * Attaches the caller's JSONObject under strCmd as given; it replaces any Bundle entry with
     * the same key, since it is put after them.
     */
    public static final String buildActionMessageAw1(int cmd,Bundle bundle,JSONObject jsonRequest,String strCmd) {
    	JSONObject jsonObject = new JSONObject();
    	JSONObject jsonMessage = new JSONObject();
    	try {
    		final Set<String> keys = bundle.keySet();
    		for(String key : keys) {
    			jsonMessage.put(key, bundle.get(key));
            }
    		jsonMessage.put(strCmd, jsonRequest);
    		jsonObject.put("cmd", cmd);
    		jsonObject.put("msg", jsonMessage);
    	}catch (Exception e) {
    		e.printStackTrace();
		}
		return jsonObject.toString();
        
    }
    
    /**
     * Array variant of the overload above: the caller's JSONArray goes under strCmd after the
     * Bundle entries.
     */
    public static final String buildActionMessageAw1(int cmd,Bundle bundle,JSONArray jsonRequest,String strCmd) {
    	JSONObject jsonObject = new JSONObject();
    	JSONObject jsonMessage = new JSONObject();
    	try {
    		final Set<String> keys = bundle.keySet();
    		for(String key : keys) {
    			jsonMessage.put(key, bundle.get(key));
            }
    		jsonMessage.put(strCmd, jsonRequest);
    		jsonObject.put("cmd", cmd);
    		jsonObject.put("msg", jsonMessage);
    	}catch (Exception e) {
    		e.printStackTrace();
		}
		return jsonObject.toString();
        
    }
    
    /**
     * Chat envelope whose request holds each Bundle value converted with toString, so numbers and
     * booleans arrive as strings; a null value throws inside the try, and the result becomes "{}".
     */
    public static final String buildActionMessage(String user_from,String user_to,Bundle bundle) {
    	JSONObject jsonObject = new JSONObject();
    	JSONObject jsonMessage = new JSONObject();
    	try {
    		jsonMessage.put("type", "chat");
    		jsonMessage.put("to", user_to);
    		jsonMessage.put("from", user_from);
    		jsonMessage.put("ack_mark", "0");
    		JSONObject jRequest = new JSONObject();
    		final Set<String> keys = bundle.keySet();
    		for(String key : keys) {
    			jRequest.put(key, bundle.get(key).toString());
            }
    		jsonMessage.put("request", jRequest);
    		jsonObject.put("message", jsonMessage);
    	}catch (Exception e) {
    		e.printStackTrace();
		}
		return jsonObject.toString();
        
    }
    
    /**
     * Same as the overload above, then puts event_array under the key named by event, after the
     * Bundle values, so it replaces a Bundle entry with that key.
     */
    public static final String buildActionMessage(String user_from,String user_to,Bundle bundle, String event,JSONArray event_array) {
    	JSONObject jsonObject = new JSONObject();
    	JSONObject jsonMessage = new JSONObject();
    	try {
    		jsonMessage.put("type", "chat");
    		jsonMessage.put("to", user_to);
    		jsonMessage.put("from", user_from);
    		jsonMessage.put("ack_mark", "0");
    		JSONObject jRequest = new JSONObject();
    		final Set<String> keys = bundle.keySet();
    		for(String key : keys) {
    			jRequest.put(key, bundle.get(key).toString());
            }
    		jRequest.put(event, event_array);
    		jsonMessage.put("request", jRequest);
    		jsonObject.put("message", jsonMessage);
    	}catch (Exception e) {
    		e.printStackTrace();
		}
		return jsonObject.toString();
        
    }

    
    /**
     * Writes an XML declaration with utf-8 encoding and standalone set, then
     * <request><action>action</action></request>; only IOException is caught.
     */
    public static final String buildActionMessage(String action) {
        StringWriter writer = new StringWriter();
        XmlSerializer serializer = Xml.newSerializer();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("utf-8", Boolean.valueOf(true));
            serializer.startTag(null, "request");
            serializer.startTag(null, "action");
            serializer.text(action);
            serializer.endTag(null, "action");
            serializer.endTag(null, "request");
            serializer.endDocument();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return writer.toString();
    }

    /**
     * After action, adds one element per Bundle key inside request, using the key as tag name and
     * value.toString() as text; keys must be usable as XML names, and a null value throws
     * NullPointerException to the caller.
     */
    public static final String buildActionMessage(String action, Bundle bundle) {
        StringWriter writer = new StringWriter();
        XmlSerializer serializer = Xml.newSerializer();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("utf-8", Boolean.valueOf(true));
            serializer.startTag(null, "request");
            serializer.startTag(null, "action");
            serializer.text(action);
            serializer.endTag(null, "action");
            
            final Set<String> keys = bundle.keySet();
            for (String key : keys) {
                final Object value = bundle.get(key);
                serializer.startTag(null, key);
                serializer.text(value.toString());
                serializer.endTag(null, key);
            }
            serializer.endTag(null, "request");
            serializer.endDocument();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return writer.toString();
    }

    /**
     * No declaration and no wrapping element: the output is just <action>action</action>.
     */
    public static final String buildUpnpActionMessage(String action) {
        StringWriter writer = new StringWriter();
        XmlSerializer serializer = Xml.newSerializer();
        try {
            serializer.setOutput(writer);
            serializer.startTag(null, "action");
            serializer.text(action);
            serializer.endTag(null, "action");
            serializer.endDocument();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return writer.toString();
    }

    /**
     * Writes action and then each Bundle entry as sibling elements with no root; for example,
     * action "Play" with {speed=1} gives <action>Play</action><speed>1</speed>.
     */
    public static final String buildUpnpActionMessage(String action, Bundle bundle) {
        StringWriter writer = new StringWriter();
        XmlSerializer serializer = Xml.newSerializer();
        try {
            serializer.setOutput(writer);
            serializer.startTag(null, "action");
            serializer.text(action);
            serializer.endTag(null, "action");
            
            final Set<String> keys = bundle.keySet();
            for (String key : keys) {
                final Object value = bundle.get(key);
                serializer.startTag(null, key);
                serializer.text(value.toString());
                serializer.endTag(null, key);
            }
            serializer.endDocument();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return writer.toString();
    }

	/**
	 * Video envelope {"message":{"subject":"video","request":{...}}}, with Bundle values put as
	 * their own objects, not as strings.
	 */
	public static final String buildActionMessage_H(String user_from,String user_to,Bundle bundle) {
		JSONObject jsonObject = new JSONObject();
    	JSONObject jsonMessage = new JSONObject();
    	try {
    		jsonMessage.put("subject", "video");
    		JSONObject jRequest = new JSONObject();
    		final Set<String> keys = bundle.keySet();
    		for(String key : keys) {
    			jRequest.put(key, bundle.get(key));
            }
    		jsonMessage.put("request", jRequest);
    		jsonObject.put("message", jsonMessage);
    	}catch (Exception e) {
    		e.printStackTrace();
		}
    	
		return jsonObject.toString();
	}
	
	/**
	 * Puts motion_region_array into request after the Bundle entries, so it replaces a Bundle key
	 * of that name.
	 */
	public static final String buildActionMessage_H(String user_from,String user_to,Bundle bundle, JSONArray motion_region_array) {
		JSONObject jsonObject = new JSONObject();
    	JSONObject jsonMessage = new JSONObject();
    	try {
    		jsonMessage.put("subject", "video");
    		JSONObject jRequest = new JSONObject();
    		final Set<String> keys = bundle.keySet();
    		for(String key : keys) {
    			jRequest.put(key, bundle.get(key));
            }
    		jRequest.put("motion_region_array", motion_region_array);
    		jsonMessage.put("request", jRequest);
    		jsonObject.put("message", jsonMessage);
    	}catch (Exception e) {
    		e.printStackTrace();
		}
    	
		return jsonObject.toString();
	}
	
}
