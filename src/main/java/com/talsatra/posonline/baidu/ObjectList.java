/*
 * Fetches device, account and status data from the server's .aspx pages and a SOAP service, and
 * parses the XML replies with a pull parser. Results are left in lists and counters held on this
 * object or in static fields. Every network method follows the same path: build a URL or POST from
 * Network.PATH and the credential fragment from PosOnline.getUserAndPwd(), get a stream from
 * Network, walk the XML events, then call Network.clean(). The constructor that made the instance
 * decides which result list exists, so each list-filling method only works on an instance built
 * with the matching constructor. Many readers take child elements by position, so the order of
 * tags in a reply matters as much as their names.
 */
package com.talsatra.posonline.baidu;

import android.util.Xml;

import com.talsatra.posonline.baidu.activity.ShouYe;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ObjectList {
	/**
	 * Static, so every instance shares one list. Each call of the no-argument constructor replaces
	 * it, and getObjectList and getSheBeiData write into whichever list was created last.
	 */
	public static ArrayList						mObjects;
	/**
	 * Filter code passed to GetObjctList only while mKey is null; 0 means no filter is sent.
	 */
	public int 									mFilter;
	/**
	 * Search key. When not null it wins over mFilter, which is then sent as 0.
	 */
	public String								mKey;
	/**
	 * While null, getObjectList sends the fixed pair 2, 2. Otherwise it is parsed with
	 * Integer.parseInt and sent together with sort, so it must hold digits.
	 */
	public String 								mOderState;
	/**
	 * Summary text rebuilt by getShowCount from the Online, Offline and Alarm elements of the
	 * counts reply.
	 */
	public String 								mShowCount;
	/**
	 * Static totals filled from a PageInfo element by getSheBeiData and shared by all instances.
	 */
	public static int							mRecords;
	public static int							mPageCount;
	/**
	 * alarmCount keeps its old value when a counts reply has no non-empty Alarm element, and
	 * getAlarmCount then returns that old value.
	 */
	public int									alarmCount  = 0;
	public int									onlineCount = 0;
	
    /**
     * Outcome of the last registerUser call: 1 when the server answered RequestResult 0, else 0.
     * It is static because registerUser returns nothing and callers read it afterwards.
     */
    public static int registervalue = 0;
    /**
     * countRecord, userTitle, countPage and currentPage are cached from PageInfo and UserInfo by
     * the getUserData methods and copied into every UserData row parsed afterwards. They are never
     * reset between calls.
     */
    private String countRecord;
    private String userTitle;
    private String countPage;
    private String currentPage;
    /**
     * Sort value sent by getObjectList once mOderState is set. Only the no-argument constructor
     * sets it to 2, so instances from the other constructors send 0.
     */
    private int sort;
    
	private static final String 				POS = "ObjectList.aspx?";
    /**
     * Shared by getAlarmCount and getShowCount, which read the same counts reply.
     */
    private static final String				STATUSCOUNT = "StateCount.aspx?";
    /**
     * Created only by the SheBeiData constructor. getSheBeiData1 clears and refills this same list
     * and returns it.
     */
    private ArrayList arraySheBeiData;
    private SheBeiData sheBeiData;
    private UserData userInfo;
    /**
     * Created only by the UserData constructor. Every user-list method clears it first and hands
     * back this same list, so a list a caller holds changes on the next call.
     */
    private ArrayList arrayUserData ;

	/**
	 * Object-list instance. It replaces the static mObjects list for all instances and leaves
	 * arraySheBeiData and arrayUserData null.
	 */
	public ObjectList(){
		mObjects 		= new ArrayList();
		mFilter 		= 0;
		mKey 			= null;
		mOderState 		= null;
		sort 			= 2;
	}
	
	/**
	 * Device-detail instance. It leaves mObjects untouched and sort at 0.
	 */
	public ObjectList(SheBeiData sheBeiData){
	    this.sheBeiData = sheBeiData;
	    mFilter = 0;
        mKey = null;
        mOderState = null;
	    arraySheBeiData = new ArrayList();
	}
	/**
	 * Account instance. Only this constructor creates arrayUserData, which the user methods clear
	 * without a null check.
	 */
	public ObjectList(UserData uData){
	    this.userInfo = uData;
	    arrayUserData = new ArrayList();
	}

	/**
	 * Reads the counts reply, pushes the Online text into ShouYe.onlineCount and returns the Alarm
	 * value as an int. With no stream it returns 0 and touches no field. With a stream but no
	 * non-empty Alarm element it returns whatever alarmCount held before, starting at 0. Alarm
	 * text that is not a number throws NumberFormatException.
	 */
	public int getAlarmCount() throws XmlPullParserException, NumberFormatException, IOException {
		

        String str = PosOnline.getUserAndPwd();
        // The result is Network.PATH, then 'StateCount.aspx?', then the credential fragment
        // appended directly after the '?'.
        String params = String.format("%s%s%s",Network.PATH, STATUSCOUNT,str);
        int count = 0;
        
		// A null stream means no reply, and both parsing and clean are skipped.
		InputStream inputstream = Network.getResponse(params);
		if (inputstream != null) {
			XmlPullParser pull = Xml.newPullParser();
			pull.setInput(inputstream, "UTF-8");
			int eventType = 0;

			// nextText leaves the parser on the element's END_TAG, so the next step of the loop
			// resumes after that element.
			for (eventType = pull.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = pull.next()) {
				
				
	            // mShowCount is cleared here as in getShowCount, but this method never appends to
	            // it.
	            if (eventType == XmlPullParser.START_DOCUMENT) {
	                this.mShowCount = "";
	            }
	            
				if (eventType == XmlPullParser.START_TAG) {
					String tag = pull.getName();
					if(tag.equals("Online")){
					    // An empty Online element leaves ShouYe.onlineCount unchanged, since
					    // nextText is skipped.
					    if(!pull.isEmptyElementTag()){ShouYe.onlineCount = pull.nextText();}
					}else if(tag.equals("Alarm")){
					    if(!pull.isEmptyElementTag()){
					        alarmCount = Integer.parseInt(pull.nextText());
					    }
					}
				}
			}
			// clean runs only after the stream has been walked to its end. A parser exception
			// propagates and skips it.
			Network.clean();
			count = alarmCount;
		}
		return count;
		
	}
	
	/**
	 * Clears mObjects, asks the SOAP service for page p with PosOnline.mPageSize rows, and hands
	 * the JSON text to JsonUtil.Object_lists. An empty reply or one starting with 'Error:' shows a
	 * network-error toast, returns false and leaves mObjects empty. mObjects must already exist,
	 * which only the no-argument constructor ensures.
	 */
	public boolean getObjectList(int p, String userAndPwd) throws XmlPullParserException, IOException{
		
        this.mObjects.clear();
		// userAndPwd must contain 'UserName=' before '&Pwd='; 9 and 5 are the lengths of those
		// markers. For 'UserName=ab&Pwd=cd' the user is 'ab' and the password 'cd'. A missing
		// '&Pwd=' makes this substring throw StringIndexOutOfBoundsException.
		String user = userAndPwd.substring(userAndPwd.indexOf("UserName=") + 9, userAndPwd.indexOf("&Pwd="));
		String pwd = userAndPwd.substring(userAndPwd.indexOf("&Pwd=") + 5);
		WebServiceSoap2 webServiceSoap2 = new WebServiceSoap2();
		String ObjectsList = "";
		// The six call shapes reduce to two choices. The last two arguments are 2, 2 until
		// mOderState is set, and then they are the parsed mOderState and sort. The filter argument
		// is mFilter only when mKey is null, else 0. For example, mKey 'abc' with mFilter 3 sends
		// filter 0 and key 'abc'.
		if(this.mOderState==null){
			if(this.mKey!=null){
				ObjectsList = webServiceSoap2.GetObjctList(user, pwd, p, PosOnline.mPageSize, 0, this.mKey, 2, 2);
			}else{
				// When mFilter is 0, this branch and the next send the same arguments.
				if(this.mFilter==0){
					ObjectsList = webServiceSoap2.GetObjctList(user, pwd, p, PosOnline.mPageSize, 0, "", 2, 2);
				}else{
					ObjectsList = webServiceSoap2.GetObjctList(user, pwd, p, PosOnline.mPageSize, this.mFilter,"", 2, 2);	
				}
			}
		}else{
			if(this.mKey!=null){
				// A non-numeric mOderState throws NumberFormatException here, before any request
				// is made.
				ObjectsList = webServiceSoap2.GetObjctList(user, pwd, p, PosOnline.mPageSize, 0, this.mKey, Integer.parseInt(this.mOderState), this.sort);
			}else{
				if(this.mFilter==0){
					ObjectsList = webServiceSoap2.GetObjctList(user, pwd, p, PosOnline.mPageSize, 0, "", Integer.parseInt(this.mOderState), this.sort);
				}else{
					ObjectsList = webServiceSoap2.GetObjctList(user, pwd, p, PosOnline.mPageSize, this.mFilter,"", Integer.parseInt(this.mOderState), this.sort);
				}
			}
		}
		
		// Only empty text and an 'Error:' prefix count as failure. Any other reply goes on to the
		// JSON step.
		if(ObjectsList.equals("") || ObjectsList.startsWith("Error:")){
			TestActivityGroup.showToast(R.string.networkerror);
			return false;
		}
		
		// Parsing the JSON is left entirely to JsonUtil.Object_lists. true only means a non-error
		// reply arrived.
		JsonUtil.Object_lists(ObjectsList);
					
		return true;
	}
	
	/**
	 * Reads the whole stream as UTF-8 text, line by line, and closes it even if reading throws.
	 * Every line, the last one included, gets a trailing newline, so 'a\r\nb' becomes 'a\nb\n'. A
	 * null stream gives the empty string.
	 */
	public String convertStreamToString(InputStream is) throws IOException {
		// 将InputStream转换成String

		String result = "" ;
		if (is != null) {
			StringBuilder sb = new StringBuilder();
			String line;
			try {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));
				while ((line = reader.readLine()) != null) {
					sb.append(line).append("\n");
				}
			} finally {
				// Closing in finally closes the raw stream on both success and failure. The reader
				// wrapper is not closed separately.
				is.close();
			}
			result = sb.toString();
		}
		return result ;
	}
	
	/**
	 * 设备信息
	 * @param OID
	 * @return
	 * @throws XmlPullParserException
	 * @throws NumberFormatException
	 * @throws IOException
	 */
	public ArrayList getSheBeiData(String OID) throws XmlPullParserException, NumberFormatException, IOException {
	    
        // Requests ObjectInfo.aspx with fun=1 and the given objectId after the credential
        // fragment. getSheBeiData1 sends the same URL.
        String str = PosOnline.getUserAndPwd();
        String params = String.format("%s%s%s&fun=1&objectId=%s", Network.PATH,
                "ObjectInfo.aspx?",str,OID);

        InputStream inputstream = Network.getResponse(params);
        if (inputstream != null) {
            XmlPullParser pull = Xml.newPullParser();
            pull.setInput(inputstream, "UTF-8");

            while (pull.nextText().getBytes()[0] != 0) {
                int eventType = pull.getEventType();
                if (eventType == XmlPullParser.START_TAG) {
                    String tag = pull.getName();

                    sheBeiData = new SheBeiData();
                    
                    if (tag.equals("RequestResult")) {
                        
                    }else if(tag.equals("PageInfo")){
                        // PageInfo is read by position. Its first child is taken as the record
                        // total and its second as the page count, and both go into the static
                        // mRecords and mPageCount. Text that is not a number throws
                        // NumberFormatException.
                        pull.nextTag();
                        String records = pull.nextText();
                        this.mRecords = (Integer.parseInt(records));
                        pull.nextTag();
                        String pageCount = pull.nextText();
                        this.mPageCount  = (Integer.parseInt(pageCount));
                        pull.nextTag();
                    }else if (tag.equals("ObjectInfo")) {
                        // The children of ObjectInfo are read strictly in order, one nextTag per
                        // field. The trailing markers name the element each step expects.
                        int event = pull.next();
                        while(event!=XmlPullParser.END_TAG){
                            // Each row is a new ObjectData. A field whose element is empty keeps
                            // its default value.
                            ObjectData info = new ObjectData();
                            if(!pull.isEmptyElementTag()){
                                info.mHoldID = pull.nextText();
                            }
                            pull.nextTag();//holdName
                            if(!pull.isEmptyElementTag()){
                                info.mHoldName = pull.nextText();
                            }
                            pull.nextTag();//objectId
                            if(!pull.isEmptyElementTag()){
                                info.mObjectID = pull.nextText();
                            }
                            pull.nextTag();//objectCode
                            if(!pull.isEmptyElementTag()){
                                info.mObjectCode = pull.nextText();
                            }
                            pull.nextTag();//objectname
                            if(!pull.isEmptyElementTag()){
                                info.mObjectName = pull.nextText();
                            }
                            pull.nextTag();//objecttype
                            if(!pull.isEmptyElementTag()){
                                info.mObjectType = pull.nextText();
                                // Server type codes are folded into a smaller set. '1' becomes
                                // '0'; '3' or '21' becomes '1'; '7' becomes '2'; '9' or '19'
                                // becomes '3'; '15' becomes '8'; '16' becomes '9'; '17' or '20'
                                // becomes '7'; '18' becomes '6'; '23' becomes '5'; '22' becomes
                                // '10'; any other code becomes '4'. An empty objecttype element
                                // skips the mapping and leaves mObjectType unset.
                                if (info.mObjectType.equals("1")){
                                    info.mObjectType = "0";
                                }
                                else if(info.mObjectType.equals("3")||info.mObjectType.equals("21")){
                                    info.mObjectType = "1";
                                }
                                else if(info.mObjectType.equals("7")){
                                    info.mObjectType = "2";
                                }
                                else if(info.mObjectType.equals("9")||info.mObjectType.equals("19")){
                                    info.mObjectType = "3";
                                }
                                else if(info.mObjectType.equals("15")){
                                    info.mObjectType = "8";
                                }
                                else if(info.mObjectType.equals("16")){
                                    info.mObjectType = "9";
                                }
                                else if(info.mObjectType.equals("17")||info.mObjectType.equals("20")){
                                    info.mObjectType = "7";
                                }
                                else if(info.mObjectType.equals("18")){
                                    info.mObjectType = "6";
                                }
                                else if(info.mObjectType.equals("23")){
                                    info.mObjectType = "5";
                                }
                                else if(info.mObjectType.equals("22")){
                                    info.mObjectType = "10";
                                }
                                else{
                                    info.mObjectType = "4";
                                }
                            }
                            pull.nextTag();//sim
                            if(!pull.isEmptyElementTag()){
                                info.mSIM = pull.nextText();
                            }
                            // The personsn value is read only to move past it, then dropped.
                            pull.nextTag();//personsn
                            if(!pull.isEmptyElementTag()){
                                pull.nextText();
                            }
                            pull.nextTag();//transtype
                            if(!pull.isEmptyElementTag()){
                                info.mTransType = pull.nextText();
                            }
                            pull.nextTag();//gpstime
                            if(!pull.isEmptyElementTag()){
                                info.mGPSTime = pull.nextText();
                            }
                            pull.nextTag();//revtime
                            if(!pull.isEmptyElementTag()){
                                info.mRcvTime = pull.nextText();
                            }
                            pull.nextTag();//lng
                            if(!pull.isEmptyElementTag()){
                                info.mLon = pull.nextText();
                            }
                            pull.nextTag();//lat
                            if(!pull.isEmptyElementTag()){
                                info.mLat = pull.nextText();
                            }
                            pull.nextTag();//gpsspeed
                            if(!pull.isEmptyElementTag()){
                                info.mSpeed = pull.nextText();
                                // A transtype of '1' is changed to '2' when the speed text starts
                                // with '0', for example '0' or '0.0'. This relies on transtype
                                // having been read earlier in the same row.
                                if(info.mTransType.equals("1") && info.mSpeed.startsWith("0"))
                                    info.mTransType="2";
                            }
                            pull.nextTag();//direction
                            if(!pull.isEmptyElementTag()){
                                info.mDirect = pull.nextText();
                            }
                            pull.nextTag();//mileageday
                            if(!pull.isEmptyElementTag()){
                                info.mMileage = pull.nextText();
                            }
                            pull.nextTag();//recstyle
                            if(!pull.isEmptyElementTag()){
                                info.mGPSFlag = pull.nextText();
                            }
                            pull.nextTag();//alarm
                            if(!pull.isEmptyElementTag()){
                                info.mStatusDes = pull.nextText();
                            }
                            pull.nextTag();//gpssignal
                            if(!pull.isEmptyElementTag()){
                                info.misAlarm = pull.nextText();
                                // The gpssignal slot is stored in misAlarm. A value of '1' forces
                                // mTransType to '2', whatever the speed rule above decided.
                                if(info.misAlarm.equals("1")){info.mTransType="2";}
                            }
                            // The last three slots have no marker and fill mDefenseRadius, mDeLon
                            // and mDeLat in that order.
                            pull.nextTag();
                            if(!pull.isEmptyElementTag()){
                                info.mDefenseRadius = pull.nextText();
                            }
                            pull.nextTag();
                            if(!pull.isEmptyElementTag()){
                                info.mDeLon = pull.nextText();
                            }
                            pull.nextTag();
                            if(!pull.isEmptyElementTag()){
                                info.mDeLat = pull.nextText();
                            }
                            
                            // Rows go into the static mObjects list, not into a list owned by this
                            // call.
                            this.mObjects.add(info);
                            
                            event = pull.next();
                        }            
                    }
                }
            }
        }
        return null;
    }
	
	/**
	 * Fetches one device's detail and returns arraySheBeiData filled from the ObjectInfo element,
	 * or null when no stream arrives. It needs an instance from the SheBeiData constructor, the
	 * only one that creates the list. A RequestResult other than '0' stops parsing, and the list
	 * is returned as it stands at that point.
	 */
	public ArrayList getSheBeiData1(String OID) throws XmlPullParserException, IOException {
	    
        String str = PosOnline.getUserAndPwd();
        String params = String.format("%s%s%s&fun=1&objectId=%s", Network.PATH,
                "ObjectInfo.aspx?",str,OID);
        arraySheBeiData.clear();

        InputStream inputstream = Network.getResponse(params);
        if (inputstream != null) {
            XmlPullParser pull = Xml.newPullParser();
            pull.setInput(inputstream, "UTF-8");
            int eventType = 0;

            for (eventType = pull.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = pull.next()) {
                // Only start tags matter. Text, end tags and the document start are passed over.
                if(eventType != XmlPullParser.START_TAG){
                    continue;
                }
                
                String tag = pull.getName();
                // Because && short-circuits, nextText runs only for a RequestResult tag. A '0'
                // result falls through, matches nothing below and parsing goes on.
                if (tag.equals("RequestResult") && !pull.nextText().equals("0")) {
                    break;
                }
                if (tag.equals("ObjectInfo")) {
                    // A SheBeiData is filled from the twelve children of ObjectInfo, taken by
                    // position: ID, name, number, phone, create time, over time, contact, contact
                    // phone, login password, type, owner and remark.
                    sheBeiData = new SheBeiData();
                    
                    int event=  pull.next();
                    while(event != XmlPullParser.END_TAG ){
                        if(!pull.isEmptyElementTag()){
                            sheBeiData.shebeiID = pull.nextText();
                        }
                        pull.nextTag();
                        if(!pull.isEmptyElementTag()){
                            sheBeiData.shebeiName = pull.nextText();
                        }
                        pull.nextTag();
                        if(!pull.isEmptyElementTag()){
                            sheBeiData.shebeiNumber = pull.nextText();
                        }
                        pull.nextTag();
                        if(!pull.isEmptyElementTag()){
                            sheBeiData.shebeiPhone = pull.nextText();
                        }
                        pull.nextTag();
                        if(!pull.isEmptyElementTag()){
                            sheBeiData.createTime = pull.nextText();
                        }
                        pull.nextTag();
                        if(!pull.isEmptyElementTag()){
                            sheBeiData.overTime = pull.nextText();
                        }
                        pull.nextTag();
                        if(!pull.isEmptyElementTag()){
                            sheBeiData.contactMan = pull.nextText();
                        }
                        pull.nextTag();
                        if(!pull.isEmptyElementTag()){
                            sheBeiData.contactPhone = pull.nextText();
                        }
                        pull.nextTag();
                        if(!pull.isEmptyElementTag()){
                            sheBeiData.loginPwd = pull.nextText();
                        }
                        pull.nextTag();
                        if(!pull.isEmptyElementTag()){
                            sheBeiData.shebeiType = pull.nextText();
                        }
                        pull.nextTag();
                        if(!pull.isEmptyElementTag()){
                            sheBeiData.belongUser = pull.nextText();
                        }
                        pull.nextTag();
                        if(!pull.isEmptyElementTag()){
                            sheBeiData.remark = pull.nextText();
                        }
                        this.arraySheBeiData.add(sheBeiData);
                        
                     // The loop stops when pull.next() lands on an END_TAG. Any other event starts
                     // another pass.
                     event=  pull.next();
                    }
                }
            }
            // clean is called once after the walk, also when a failed RequestResult ended it
            // early.
            Network.clean();
            return arraySheBeiData;
        }
        return null;
    }
	
	/**
	 * Fetches the counts reply using the caller's credential fragment str instead of
	 * PosOnline.getUserAndPwd, and rebuilds mShowCount as label and value pairs. With Online 5,
	 * Offline 3 and Alarm 1 in that order, the text is the zx label + '5, ' + the lx label + '3, '
	 * + the bj label + '1'. Pieces follow document order. Returns true whenever a stream arrived,
	 * whatever RequestResult says, and false otherwise.
	 */
	public boolean getShowCount(String str) throws XmlPullParserException, NumberFormatException, IOException{
		boolean status =false;
		
		String params = String.format("%s%s%s",Network.PATH, STATUSCOUNT,str);
		InputStream inputstream = Network.getResponse(params);
		
		if(inputstream !=null){
			XmlPullParser pull = Xml.newPullParser();
			pull.setInput(inputstream, "UTF-8");
			int eventType = 0;

			for (eventType = pull.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = pull.next()) {
	            // START_DOCUMENT is the first event, so each call starts mShowCount from empty
	            // instead of appending to the last summary.
	            if (eventType == XmlPullParser.START_DOCUMENT) {
	                this.mShowCount = "";
	            }
	            
				if (eventType == XmlPullParser.START_TAG) {
					String tag = pull.getName();
					// RequestResult is matched only so that it falls into no other branch. Its
					// value is ignored.
					if(tag.equals("RequestResult")){
					    
					}else if(tag.equals("Online")){
			            if(!pull.isEmptyElementTag()){
			                String online = pull.nextText();
			                this.mShowCount += PosOnline.getStringById(R.string.zx)+online+", ";
			                ShouYe.onlineCount = online;
			                // Text that is not a number throws NumberFormatException here, after
			                // mShowCount and ShouYe.onlineCount have already been updated.
			                onlineCount = Integer.parseInt(online);
			            }else{
			                this.mShowCount += PosOnline.getStringById(R.string.zx)+"0"+", ";
			                ShouYe.onlineCount = "0";
			                onlineCount = 0;
			            }
			        }else if(tag.equals("Offline")){
			            if(!pull.isEmptyElementTag()){
			                this.mShowCount += PosOnline.getStringById(R.string.lx)+pull.nextText()+", ";
			            }else{
			                this.mShowCount += PosOnline.getStringById(R.string.lx)+"0"+", ";
			            }
			        }else if(tag.equals("Alarm")){
			            if(!pull.isEmptyElementTag()){
			                String alarm = pull.nextText();
			                this.mShowCount += PosOnline.getStringById(R.string.bj)+alarm;
				        ShouYe.alarmCount = alarm;
				        alarmCount = Integer.parseInt(alarm);
			            }else{
			                this.mShowCount += PosOnline.getStringById(R.string.bj)+"0";
			            }
			        }
				}
			}
			Network.clean();
			status = true;
		}
		return status;
		
	}
	
/**
 * Fetches one account's detail from UserInfo.aspx with fun=1 and holdId, and fills arrayUserData
 * with rows from the UserInfo element. It needs an instance from the UserData constructor. Returns
 * the list, which may be empty when RequestResult is not '0', or null when no stream arrives.
 */
public ArrayList getUserInfoData(String UserID) throws XmlPullParserException, IOException {
	    
        String str = PosOnline.getUserAndPwd();
        String params = String.format("%s%s%s&fun=1&holdId=%s", Network.PATH,"UserInfo.aspx?",str,UserID);
        arrayUserData.clear();

        InputStream inputstream = Network.getResponse(params);
        if (inputstream != null) {
            XmlPullParser pull = Xml.newPullParser();
            pull.setInput(inputstream, "UTF-8");
            int eventType = 0;
            for (eventType = pull.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = pull.next()) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tag = pull.getName();
                    // nextText runs only for RequestResult. A '0' result continues into the else
                    // branch, where it matches nothing.
                    if(tag.equals("RequestResult") && !pull.nextText().equals("0")){
                        break;
                    }else{
                        if(tag.equals("UserInfo")){
                            int event = pull.next();
                            while(event!=XmlPullParser.END_TAG){
                                // Each pass creates a new UserData in the userInfo field,
                                // replacing the one the constructor stored.
                                userInfo = new UserData();
                                if(!pull.isEmptyElementTag()){
                                    userInfo.uUserID = pull.nextText();
                                }
                                // Here two nextTag steps separate fields, where getUserInfoData1
                                // uses one. The two methods therefore expect different tag
                                // sequences for the same eight fields: user ID, name, title, user
                                // name, contact, contact phone, parent name and address.
                                pull.nextTag();
                                pull.nextTag();
                                if(!pull.isEmptyElementTag()){
                                    userInfo.uName = pull.nextText();
                                }
                                pull.nextTag();
                                pull.nextTag();
                                if(!pull.isEmptyElementTag()){
                                    userInfo.uUserTitle = pull.nextText();
                                }
                                pull.nextTag();
                                pull.nextTag();
                                if(!pull.isEmptyElementTag()){
                                    userInfo.uUserName = pull.nextText();
                                }
                                pull.nextTag();
                                pull.nextTag();
                                if(!pull.isEmptyElementTag()){
                                    userInfo.uContacter = pull.nextText();
                                }
                                pull.nextTag();
                                pull.nextTag();
                                if(!pull.isEmptyElementTag()){
                                    userInfo.uContacterPhone = pull.nextText();
                                }
                                pull.nextTag();
                                pull.nextTag();
                                if(!pull.isEmptyElementTag()){
                                    userInfo.uParentName = pull.nextText();
                                }
                                pull.nextTag();
                                pull.nextTag();
                                if(!pull.isEmptyElementTag()){
                                    userInfo.uAdress = pull.nextText();
                                }
                                pull.nextTag();
                                arrayUserData.add(userInfo);
                                event = pull.next();
                            }
                        }
                    }
                }
            }
            // Reached after a full walk or an early break. Both return the same list after calling
            // clean.
            Network.clean();
            return arrayUserData;
        }
        return null;
    }
	
	
	/**
	 * Same request, needs and return rules as getUserInfoData, but the eight fields are read with
	 * one nextTag between them. Each field element must follow the previous one's end tag
	 * directly, with nothing but whitespace between.
	 */
	public ArrayList getUserInfoData1(String UserID) throws XmlPullParserException, IOException {
	    
        String str = PosOnline.getUserAndPwd();
        String params = String.format("%s%s%s&fun=1&holdId=%s", Network.PATH,"UserInfo.aspx?",str,UserID);
        arrayUserData.clear();

        InputStream inputstream = Network.getResponse(params);
        if (inputstream != null) {
            XmlPullParser pull = Xml.newPullParser();
            pull.setInput(inputstream, "UTF-8");
            int eventType = 0;
            for (eventType = pull.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = pull.next()) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tag = pull.getName();
                    if(tag.equals("RequestResult") && !pull.nextText().equals("0")){
                        break;
                    }else{
                        if(tag.equals("UserInfo")){
                            int event = pull.next();
                            while(event!=XmlPullParser.END_TAG){
                                userInfo = new UserData();
                                if(!pull.isEmptyElementTag()){
                                    userInfo.uUserID = pull.nextText();
                                }
                                pull.nextTag();
                                if(!pull.isEmptyElementTag()){
                                    userInfo.uName = pull.nextText();
                                }
                                pull.nextTag();
                                if(!pull.isEmptyElementTag()){
                                    userInfo.uUserTitle = pull.nextText();
                                }
                                pull.nextTag();
                                if(!pull.isEmptyElementTag()){
                                    userInfo.uUserName = pull.nextText();
                                }
                                pull.nextTag();
                                if(!pull.isEmptyElementTag()){
                                    userInfo.uContacter = pull.nextText();
                                }
                                pull.nextTag();
                                if(!pull.isEmptyElementTag()){
                                    userInfo.uContacterPhone = pull.nextText();
                                }
                                pull.nextTag();
                                if(!pull.isEmptyElementTag()){
                                    userInfo.uParentName = pull.nextText();
                                }
                                pull.nextTag();
                                if(!pull.isEmptyElementTag()){
                                    userInfo.uAdress = pull.nextText();
                                }
                                // After the address, pull.next() must reach the closing tag to end
                                // the loop. Any other event starts another row.
                                arrayUserData.add(userInfo);
                                event = pull.next();
                            }
                        }
                    }
                }
            }
            Network.clean();
            return arrayUserData;
        }
        return null;
    }
	
	/**
     * 修改设备信息
     * @return
     * @throws XmlPullParserException
     * @throws IOException
     */
	public boolean UpdateSheBeiData(String objectId,String objectName,String objectCode,String sim,String contactMan,String contactPhone,String remark) throws XmlPullParserException, IOException {
	    
        // Sends the device edits as a POST to UpdateObject.aspx with the stored user name and
        // password. Returns true as soon as a RequestResult of '0' appears.
        String str = PosOnline.getUserAndPwd();
        // The fragment is split on '&' and then on '=', so 'UserName=ab&Pwd=cd' yields 'ab' and
        // 'cd'. A value that holds '=' keeps only the text before it.
        String userNameStr = str.split("&")[0].split("=")[1];
        String pwdStr = str.split("&")[1].split("=")[1];
        String params = String.format("%s%s", Network.PATH,"UpdateObject.aspx");

        // The nine values are passed positionally, credentials first, all as Strings.
        InputStream inputstream = Network.getPostResponse(params,userNameStr,pwdStr,objectId,objectName,objectCode,sim,contactMan,contactPhone,remark);
        if (inputstream != null) {
            XmlPullParser pull = Xml.newPullParser();
            pull.setInput(inputstream, "UTF-8");
            int eventType = 0;
            for (eventType = pull.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = pull.next()) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tag = pull.getName();
                    // Both exits from a parsed stream call clean before returning.
                    if(tag.equals("RequestResult") && pull.nextText().equals("0")){
                        Network.clean();
                        return true;
                    }
                }
            }
            Network.clean();
            // Reaching here means no RequestResult of '0' was found, so a request-error toast is
            // shown. A missing stream returns false without any toast.
            TestActivityGroup.showToast(R.string.requesterror);
        }
        return false;
    }
	
	/**
     * 修改用户信息
     * @return
     * @throws XmlPullParserException
     * @throws IOException
     */
	public boolean UpdateUserData(String userName,String contact,String phoneNumber,String preLoginPwd,String loginPwd) throws XmlPullParserException, IOException {
	    

        // Posts the account edits to UpdateUserInfo.aspx with the stored credentials plus the old
        // and new login passwords. Returns whether the last RequestResult was '0'.
        String str = PosOnline.getUserAndPwd();
        String userNameStr = str.split("&")[0].split("=")[1];
        String pwdStr = str.split("&")[1].split("=")[1];
        String params = String.format("%s%s", Network.PATH,"UpdateUserInfo.aspx");
        boolean status =false;

        InputStream inputstream = Network.getPostUserResponse(params,userNameStr,pwdStr,userName,contact,phoneNumber,preLoginPwd,loginPwd);
        if (inputstream != null) {
            XmlPullParser pull = Xml.newPullParser();
            pull.setInput(inputstream, "UTF-8");
            int eventType = 0;
            for (eventType = pull.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = pull.next()) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tag = pull.getName();
                    if(tag.equals("RequestResult")){
                        // A later RequestResult overwrites an earlier one, so only the last one
                        // decides.
                        status = pull.nextText().equals("0");
                    }
                }
            }
            Network.clean();
            return status;
        }
        // Unlike UpdateSheBeiData, a missing stream here shows the network-error toast.
        TestActivityGroup.showToast(R.string.networkerror);
        return false;
    }
	
	
	/**
	 * 获取当前用户的信息以及子用户列表
	 * @param userID
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public ArrayList getUserData(String userID,int start,int limit,String orderBy,String query) throws XmlPullParserException, IOException {
	    
	    // Fetches one page of sub-accounts from UserList.aspx for userID, at page start with limit
	    // rows, and fills arrayUserData. Returns that list whenever a stream arrived, even if
	    // RequestResult reports failure. Otherwise returns null with a network-error toast.
	    ArrayList result = null;
	    arrayUserData.clear();
	    
        String str = PosOnline.getUserAndPwd();
        String params = "";
        
        // Empty strings select the URL form. query alone adds key, orderBy alone adds holdType,
        // both add key then holdType, and neither adds only paging. With query 'ab', orderBy '',
        // start 1 and limit 20, the URL ends in '&P=1&PageSize=20&key=ab'. A null counts as
        // non-empty, since "".equals(null) is false, and is formatted as 'null'.
        if(!"".equals(query) && "".equals(orderBy)){//只搜索
            params = String.format("%s%s%s&HoldID=%s&P=%d&PageSize=%d&key=%s", Network.PATH,"UserList.aspx?",str,userID,start,limit,query);
        }else if("".equals(query)&&!"".equals(orderBy)){//只排序
            params = String.format("%s%s%s&HoldID=%s&P=%d&PageSize=%d&holdType=%s", Network.PATH,"UserList.aspx?",str,userID,start,limit,orderBy);
        }else if(!"".equals(orderBy) && !"".equals(query)){//排序并搜索
           params = String.format("%s%s%s&HoldID=%s&P=%d&PageSize=%d&key=%s&holdType=%s", Network.PATH,"UserList.aspx?",str,userID,start,limit,query,orderBy);
        }else{
            params = String.format("%s%s%s&HoldID=%s&P=%d&PageSize=%d", Network.PATH,"UserList.aspx?",str,userID,start,limit);
        }

        InputStream inputstream = Network.getResponse(params);
        if (inputstream != null) {
            XmlPullParser pull = Xml.newPullParser();
            pull.setInput(inputstream, "UTF-8");
            int eventType = 0;
            for (eventType = pull.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = pull.next()) {
                // This runs on every event, the first being START_DOCUMENT, so any parsed stream
                // makes the result non-null.
                result = arrayUserData;
                if (eventType == XmlPullParser.START_TAG) {
                    String tag = pull.getName();
                    // RequestResult is ignored in this variant.
                    if(tag.equals("RequestResult")){
                        
                    }else{
                        // PageInfo children are taken by position with two nextTag steps per
                        // field: record count, page count, an unused third value, then current
                        // page.
                        if(tag.equals("PageInfo")){
                            pull.nextTag();
                            if(!pull.isEmptyElementTag()){
                                this.countRecord = pull.nextText();
                            }
                            pull.nextTag();
                            pull.nextTag();
                            if(!pull.isEmptyElementTag()){
                                this.countPage = pull.nextText();
                            }
                            pull.nextTag();
                            pull.nextTag();
                            if(!pull.isEmptyElementTag()){
                                pull.nextText();
                            }
                            pull.nextTag();
                            pull.nextTag();
                            if(!pull.isEmptyElementTag()){
                                this.currentPage = pull.nextText();
                            }
                            pull.nextTag();
                        }else if(tag.equals("UserInfo")){
                            
                            // Only the first child of UserInfo is kept, as the title copied into
                            // each row.
                            pull.nextTag();
                            if(!pull.isEmptyElementTag()){
                               this.userTitle = pull.nextText();
                            }
                            pull.nextTag();
                            pull.nextTag();
                            
                        }else if(!tag.equals("UserList")){
                            continue;
                        }
                        
                        // Rows copy the cached page fields and title, so PageInfo and UserInfo
                        // must come before UserList in the reply. Otherwise rows carry values left
                        // over from an earlier call.
                        if(tag.equals("UserList")){
                            int event = pull.next();
                            while(event!=XmlPullParser.END_TAG){
                                UserData userInfo = new UserData();
                                userInfo.uRecords = this.countRecord;
                                userInfo.uUserTitle = this.userTitle;
                                userInfo.uPageCount = this.countPage;
                                userInfo.uCurrectt = this.currentPage;

                                // Eight fields by position: name, user ID, user name, parent name,
                                // hold ID, one skipped value, user type and create time.
                                if(!pull.isEmptyElementTag()){
                                    userInfo.uName = pull.nextText();
                                }
                                pull.nextTag();
                                pull.nextTag();
                                if(!pull.isEmptyElementTag()){
                                    userInfo.uUserID = pull.nextText();
                                }
                                pull.nextTag();
                                pull.nextTag();
                                if(!pull.isEmptyElementTag()){
                                    userInfo.uUserName = pull.nextText();
                                }
                                pull.nextTag();
                                pull.nextTag();
                                if(!pull.isEmptyElementTag()){
                                    userInfo.uParentName = pull.nextText();
                                }
                                pull.nextTag();
                                pull.nextTag();
                                if(!pull.isEmptyElementTag()){
                                    userInfo.uHoldID = pull.nextText();
                                }
                                pull.nextTag();
                                pull.nextTag();
                                if(!pull.isEmptyElementTag()){
                                    pull.nextText();
                                }
                                pull.nextTag();
                                pull.nextTag();
                                if(!pull.isEmptyElementTag()){
                                    userInfo.uUserType = pull.nextText();
                                }
                                pull.nextTag();
                                pull.nextTag();
                                if(!pull.isEmptyElementTag()){
                                    userInfo.uCreateTime = pull.nextText();
                                }
                                pull.nextTag();
                                this.arrayUserData.add(userInfo);
                                event = pull.next();
                                
                            }
                        }
                    }
                }
            }
            // clean is called only when a stream arrived; the else branch has nothing to clean.
            Network.clean();
        }else{
            TestActivityGroup.showToast(R.string.networkerror);
        }
        return result;
	}
	
	/**
	 * Uses the same URL forms as getUserData, but reads fields with one nextTag each and checks
	 * RequestResult. Anything other than '0' stops parsing, and the method returns null. The list
	 * is returned only after a RequestResult of '0' has been seen, so a reply without that element
	 * also gives null.
	 */
	public ArrayList getUserData1(String userID,int start,int limit,String orderBy,String query) throws XmlPullParserException, IOException {
        
        ArrayList result = null;
        arrayUserData.clear();
        
        String str = PosOnline.getUserAndPwd();
        String params = "";
        
        if(!"".equals(query) && "".equals(orderBy)){//只搜索
            params = String.format("%s%s%s&HoldID=%s&P=%d&PageSize=%d&key=%s", Network.PATH,"UserList.aspx?",str,userID,start,limit,query);
        }else if("".equals(query)&&!"".equals(orderBy)){//只排序
            params = String.format("%s%s%s&HoldID=%s&P=%d&PageSize=%d&holdType=%s", Network.PATH,"UserList.aspx?",str,userID,start,limit,orderBy);
        }else if(!"".equals(orderBy) && !"".equals(query)){//排序并搜索
           params = String.format("%s%s%s&HoldID=%s&P=%d&PageSize=%d&key=%s&holdType=%s", Network.PATH,"UserList.aspx?",str,userID,start,limit,query,orderBy);
        }else{
            params = String.format("%s%s%s&HoldID=%s&P=%d&PageSize=%d", Network.PATH,"UserList.aspx?",str,userID,start,limit);
        }

        InputStream inputstream = Network.getResponse(params);
        if (inputstream != null) {
            XmlPullParser pull = Xml.newPullParser();
            pull.setInput(inputstream, "UTF-8");
            int eventType = 0;
            for (eventType = pull.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = pull.next()) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tag = pull.getName();
                    if(tag.equals("RequestResult")){
                        if(!pull.nextText().equals("0")){
                            break;
                        }
                        // result is set only here, so rows parsed after a successful RequestResult
                        // are what the caller gets.
                        result = arrayUserData;
                    }else{
                        if(tag.equals("PageInfo")){
                            pull.nextTag();
                            if(!pull.isEmptyElementTag()){
                                this.countRecord = pull.nextText();
                            }
                            pull.nextTag();
                            if(!pull.isEmptyElementTag()){
                                this.countPage = pull.nextText();
                            }
                            pull.nextTag();
                            if(!pull.isEmptyElementTag()){
                                pull.nextText();
                            }
                            pull.nextTag();
                            if(!pull.isEmptyElementTag()){
                                this.currentPage = pull.nextText();
                            }
                            pull.nextTag();
                        }else if(tag.equals("UserInfo")){
                            
                            pull.nextTag();
                            if(!pull.isEmptyElementTag()){
                               this.userTitle = pull.nextText();
                            }
                            pull.nextTag();
                            
                        }else if(!tag.equals("UserList")){
                            continue;
                        }
                        
                        if(tag.equals("UserList")){
                            int event = pull.next();
                            while(event!=XmlPullParser.END_TAG){
                                // Rows are built in the userInfo field rather than a local, so
                                // after the call it points at the last row.
                                userInfo = new UserData();
                                userInfo.uRecords = this.countRecord;
                                userInfo.uUserTitle = this.userTitle;
                                userInfo.uPageCount = this.countPage;
                                userInfo.uCurrectt = this.currentPage;
                                
                                if(!pull.isEmptyElementTag()){
                                    userInfo.uName = pull.nextText();
                                }
                                pull.nextTag();
                                if(!pull.isEmptyElementTag()){
                                    userInfo.uUserID = pull.nextText();
                                }
                                pull.nextTag();
                                if(!pull.isEmptyElementTag()){
                                    userInfo.uUserName = pull.nextText();
                                }
                                pull.nextTag();
                                if(!pull.isEmptyElementTag()){
                                    userInfo.uParentName = pull.nextText();
                                }
                                pull.nextTag();
                                if(!pull.isEmptyElementTag()){
                                    userInfo.uHoldID = pull.nextText();
                                }
                                pull.nextTag();
                                if(!pull.isEmptyElementTag()){
                                    pull.nextText();
                                }
                                pull.nextTag();
                                if(!pull.isEmptyElementTag()){
                                    userInfo.uUserType = pull.nextText();
                                }
                                pull.nextTag();
                                if(!pull.isEmptyElementTag()){
                                    userInfo.uCreateTime = pull.nextText();
                                }
                                this.arrayUserData.add(userInfo);
                                event = pull.next();
                                
                            }
                        }
                    }
                }
            }
            Network.clean();
        }else{
            // The explicit null matches result's initial value. The toast is the only extra
            // effect.
            TestActivityGroup.showToast(R.string.networkerror);
            return null;
        }
        return result;
    }
	
	
	
	/**
	 * 获取当前用户的信息以及子用户列表
	 * @param userID
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public ArrayList getUserData2(String userID,int start,int limit,String orderBy,String query) throws XmlPullParserException, IOException {
	    
	    // Variant of getUserData against UserList1.aspx, with the same two-step stride and the
	    // same rule that any parsed stream returns the list. Each row has nine positional fields,
	    // one more than from UserList.aspx: a password value after the user name, stored in
	    // uPassword.
	    ArrayList result = null;
	    arrayUserData.clear();
	    
        String str = PosOnline.getUserAndPwd();
        String params = "";
        
        if(!"".equals(query) && "".equals(orderBy)){//只搜索
            params = String.format("%s%s%s&HoldID=%s&P=%d&PageSize=%d&key=%s", Network.PATH,"UserList1.aspx?",str,userID,start,limit,query);
        }else if("".equals(query)&&!"".equals(orderBy)){//只排序
            params = String.format("%s%s%s&HoldID=%s&P=%d&PageSize=%d&holdType=%s", Network.PATH,"UserList1.aspx?",str,userID,start,limit,orderBy);
        }else if(!"".equals(orderBy) && !"".equals(query)){//排序并搜索
           params = String.format("%s%s%s&HoldID=%s&P=%d&PageSize=%d&key=%s&holdType=%s", Network.PATH,"UserList1.aspx?",str,userID,start,limit,query,orderBy);
        }else{
            params = String.format("%s%s%s&HoldID=%s&P=%d&PageSize=%d", Network.PATH,"UserList1.aspx?",str,userID,start,limit);
        }

        InputStream inputstream = Network.getResponse(params);
        if (inputstream != null) {
            XmlPullParser pull = Xml.newPullParser();
            pull.setInput(inputstream, "UTF-8");
            int eventType = 0;
            for (eventType = pull.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = pull.next()) {
                // As in getUserData, this runs from START_DOCUMENT on, so RequestResult never
                // affects the returned value.
                result = arrayUserData;
                
                if (eventType == XmlPullParser.START_TAG) {
                    String tag = pull.getName();
                    if(tag.equals("RequestResult")){
                        
                    }else{
                        if(tag.equals("PageInfo")){
                            pull.nextTag();
                            if(!pull.isEmptyElementTag()){
                                this.countRecord = pull.nextText();
                            }
                            pull.nextTag();
                            pull.nextTag();
                            if(!pull.isEmptyElementTag()){
                                this.countPage = pull.nextText();
                            }
                            pull.nextTag();
                            pull.nextTag();
                            if(!pull.isEmptyElementTag()){
                                pull.nextText();
                            }
                            pull.nextTag();
                            pull.nextTag();
                            if(!pull.isEmptyElementTag()){
                                this.currentPage = pull.nextText();
                            }
                            pull.nextTag();
                        }else if(tag.equals("UserInfo")){
                            
                            pull.nextTag();
                            if(!pull.isEmptyElementTag()){
                               this.userTitle = pull.nextText();
                            }
                            pull.nextTag();
                            pull.nextTag();
                            
                        }else if(!tag.equals("UserList")){
                            continue;
                        }
                        
                        if(tag.equals("UserList")){
                            int event = pull.next();
                            while(event!=XmlPullParser.END_TAG){
                                // A local UserData is used here, so the userInfo field is left as
                                // it was.
                                UserData userInfo = new UserData();
                                userInfo.uRecords = this.countRecord;
                                userInfo.uUserTitle = this.userTitle;
                                userInfo.uPageCount = this.countPage;
                                userInfo.uCurrectt = this.currentPage;

                                if(!pull.isEmptyElementTag()){
                                    userInfo.uName = pull.nextText();
                                }
                                pull.nextTag();
                                pull.nextTag();
                                if(!pull.isEmptyElementTag()){
                                    userInfo.uUserID = pull.nextText();
                                }
                                pull.nextTag();
                                pull.nextTag();
                                if(!pull.isEmptyElementTag()){
                                    userInfo.uUserName = pull.nextText();
                                }
                                pull.nextTag();
                                pull.nextTag();
                                if(!pull.isEmptyElementTag()){
                                    userInfo.uPassword = pull.nextText();
                                }
                                pull.nextTag();
                                pull.nextTag();
                                if(!pull.isEmptyElementTag()){
                                    userInfo.uParentName = pull.nextText();
                                }
                                pull.nextTag();
                                pull.nextTag();
                                if(!pull.isEmptyElementTag()){
                                    userInfo.uHoldID = pull.nextText();
                                }
                                pull.nextTag();
                                pull.nextTag();
                                if(!pull.isEmptyElementTag()){
                                    pull.nextText();
                                }
                                pull.nextTag();
                                pull.nextTag();
                                if(!pull.isEmptyElementTag()){
                                    userInfo.uUserType = pull.nextText();
                                }
                                pull.nextTag();
                                pull.nextTag();
                                if(!pull.isEmptyElementTag()){
                                    userInfo.uCreateTime = pull.nextText();
                                }
                                pull.nextTag();
                                this.arrayUserData.add(userInfo);
                                event = pull.next();
                                
                            }
                        }
                        
                    }
                }
            }
            Network.clean();
        }else{
            TestActivityGroup.showToast(R.string.networkerror);
        }
        return result;
	}
	/**
	 * 获取当前用户的信息以及子用户列表
	 * @param userID
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public ArrayList getUserData3(String userID,int start,int limit,String orderBy,String query) throws XmlPullParserException, IOException {
	    
	    // UserList1.aspx variant with one nextTag between fields. A RequestResult other than '0'
	    // stops parsing, yet the list is still returned, because result is assigned after the
	    // loop. Only a missing stream gives null.
	    ArrayList result = null;
	    arrayUserData.clear();
	    
        String str = PosOnline.getUserAndPwd();
        String params = "";
        
        if(!"".equals(query) && "".equals(orderBy)){//只搜索
            params = String.format("%s%s%s&HoldID=%s&P=%d&PageSize=%d&key=%s", Network.PATH,"UserList1.aspx?",str,userID,start,limit,query);
        }else if("".equals(query)&&!"".equals(orderBy)){//只排序
            params = String.format("%s%s%s&HoldID=%s&P=%d&PageSize=%d&holdType=%s", Network.PATH,"UserList1.aspx?",str,userID,start,limit,orderBy);
        }else if(!"".equals(orderBy) && !"".equals(query)){//排序并搜索
           params = String.format("%s%s%s&HoldID=%s&P=%d&PageSize=%d&key=%s&holdType=%s", Network.PATH,"UserList1.aspx?",str,userID,start,limit,query,orderBy);
        }else{
            params = String.format("%s%s%s&HoldID=%s&P=%d&PageSize=%d", Network.PATH,"UserList1.aspx?",str,userID,start,limit);
        }

        InputStream inputstream = Network.getResponse(params);
        if (inputstream != null) {
            XmlPullParser pull = Xml.newPullParser();
            pull.setInput(inputstream, "UTF-8");
            int eventType = 0;
            for (eventType = pull.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = pull.next()) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tag = pull.getName();
                    // The RequestResult test sits in the same else-if chain as PageInfo and
                    // UserInfo. A '0' result therefore reaches the continue below.
                    if (tag.equals("RequestResult") && !pull.nextText().equals("0")) {
                        break;
                    }else if(tag.equals("PageInfo")){
                        pull.nextTag();
                        if(!pull.isEmptyElementTag()){
                            this.countRecord = pull.nextText();
                        }
                        pull.nextTag();
                        if(!pull.isEmptyElementTag()){
                            this.countPage = pull.nextText();
                        }
                        pull.nextTag();
                        if(!pull.isEmptyElementTag()){
                            pull.nextText();
                        }
                        pull.nextTag();
                        if(!pull.isEmptyElementTag()){
                            this.currentPage = pull.nextText();
                        }
                        pull.nextTag();
                    }else if(tag.equals("UserInfo")){
                        
                        pull.nextTag();
                        if(!pull.isEmptyElementTag()){
                           this.userTitle = pull.nextText();
                        }
                        pull.nextTag();
                        
                    }else if(!tag.equals("UserList")){
                        continue;
                    }
                    
                    if(tag.equals("UserList")){
                        int event = pull.next();
                        while(event!=XmlPullParser.END_TAG){
                            // Row fields in order: name, user ID, user name, password, parent
                            // name, hold ID, a skipped value, user type and create time.
                            userInfo = new UserData();
                            userInfo.uRecords = this.countRecord;
                            userInfo.uUserTitle = this.userTitle;
                            userInfo.uPageCount = this.countPage;
                            userInfo.uCurrectt = this.currentPage;

                            if(!pull.isEmptyElementTag()){
                                userInfo.uName = pull.nextText();
                            }
                            pull.nextTag();
                            if(!pull.isEmptyElementTag()){
                                userInfo.uUserID = pull.nextText();
                            }
                            pull.nextTag();
                            if(!pull.isEmptyElementTag()){
                                userInfo.uUserName = pull.nextText();
                            }
                            pull.nextTag();
                            if(!pull.isEmptyElementTag()){
                                userInfo.uPassword = pull.nextText();
                            }
                            pull.nextTag();
                            if(!pull.isEmptyElementTag()){
                                userInfo.uParentName = pull.nextText();
                            }
                            pull.nextTag();
                            if(!pull.isEmptyElementTag()){
                                userInfo.uHoldID = pull.nextText();
                            }
                            pull.nextTag();
                            if(!pull.isEmptyElementTag()){
                                pull.nextText();
                            }
                            pull.nextTag();
                            if(!pull.isEmptyElementTag()){
                                userInfo.uUserType = pull.nextText();
                            }
                            pull.nextTag();
                            if(!pull.isEmptyElementTag()){
                                userInfo.uCreateTime = pull.nextText();
                            }
                            this.arrayUserData.add(userInfo);
                            event = pull.next();
                            
                        }
                    }
                }
            }
            Network.clean();
            // Assigned after the loop, so an early break still returns the partly filled or empty
            // list.
            result = arrayUserData;
        }else{
            TestActivityGroup.showToast(R.string.networkerror);
        }
        return result;
	}
	/**
	 * 检验用户名是否存在或者不合法
	 * @param url
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public boolean checkUserName(String url,String userName) throws XmlPullParserException, IOException {
	    
	    // Asks the server at url whether userName may be used. Returns true only if the last
	    // RequestResult is '0'; otherwise shows a fixed message that the name is taken or not
	    // allowed.
	    boolean status = false;
        // url is joined to 'from=mobileandroid' with nothing between, so it must already end in
        // '?' or '&'. With url 'X.aspx?' and user 'ab', the request is
        // 'X.aspx?from=mobileandroid&username=ab'. userName is inserted without encoding.
        String paramsStr = String.format("%s%s&username=%s",url,"from=mobileandroid", userName);

        InputStream inputstream = Network.getResponse(paramsStr);
        if (inputstream != null) {
            XmlPullParser pull = Xml.newPullParser();
            pull.setInput(inputstream, "UTF-8");

            // If several RequestResult elements appear, the last one decides.
            for (int eventType = pull.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = pull.next()) {
                if (eventType == XmlPullParser.START_TAG && pull.getName().equals("RequestResult")) {
                    status = pull.nextText().equals("0");
                }
            }
            Network.clean();
            if (!status) {
                PosOnline.showToast("用户名已存在或不合法，请重新输入");
            }
            
        }else{
            // A missing stream is raised as an IOException here, unlike the other methods, and the
            // message carries the full request text.
            throw new IOException("no reply from " + paramsStr);
        }
        return status;

    }
	
	
	
	/**
     * 用户注册
     * @param url
     * @param UserName
     * @param loginPwd
     * @param contacts
     * @param contactsPhone
     * @param time
     * @param sign
     * @throws XmlPullParserException
     * @throws IOException
     */
    public void registerUser(String url, String UserName,String loginPwd,String contacts,
            String contactsPhone,String time,String sign) throws XmlPullParserException, IOException {
        
        // Registers an account and reports the outcome only through the static registervalue and
        // toasts. The query takes username, contact, phone, pwd, time and sign in that order,
        // which differs from the parameter order where loginPwd comes second; the format arguments
        // do the reordering. url must end in '?' or '&', as in checkUserName, and values are
        // inserted without encoding.
        String params = String.format("%s%s&username=%s&contact=%s&phone=%s&pwd=%s&time=%s&sign=%s",
                url,"from=mobileandroid",UserName,contacts,contactsPhone,loginPwd,time, sign);
        
        
        InputStream inputstream = Network.getResponse(params);
        
        if (inputstream != null) {
            XmlPullParser pull = Xml.newPullParser();
            pull.setInput(inputstream, "UTF-8");
            int eventType = 0;
            // Reset before parsing, so a reply without RequestResult leaves 0 rather than a
            // success from an earlier call.
            registervalue = 0;
            for (eventType = pull.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = pull.next()) {
                if(eventType == XmlPullParser.START_TAG){
                    String tag = pull.getName();
                    if(tag.equals("RequestResult")){
                        // Any RequestResult other than '0' gives 0. If there are several, the last
                        // one wins.
                        registervalue = pull.nextText().equals("0") ? 1 : 0;
                    }else if(tag.equals("ErrMsg")){
                        if(!pull.isEmptyElementTag()){
                            // The server's ErrMsg text is shown as it is. An empty ErrMsg shows
                            // nothing.
                            PosOnline.showToast(pull.nextText());
                        }
                    }else if(tag.equals("UserID")){
                        pull.isEmptyElementTag();
                    }
                }
            }
            Network.clean();
        }else{
            PosOnline.showToast(R.string.networkerror);
            // A missing stream leaves registervalue at 0 after the network-error toast.
            registervalue = 0;
        }
    }
	
	
}
