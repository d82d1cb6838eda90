/*
 * Converts UPS event notifications between single-bit hexadecimal masks and named event codes. The
 * codes fall into eight categories of sixteen, one code per bit of a 16-bit word. Each category is
 * carried in its own public string field of a CloudEvent. getEventInHexString turns a bit position
 * into a four-digit mask. getEventName goes the other way: it parses the first non-empty mask,
 * finds its highest set bit, and looks up the code with that bit in the matching category.
 */
package powerpanel.business.cloud;

public class CloudEvent {
	/**
	 * Bit positions repeat in every category, so the category is needed to pick one code out of a
	 * bit position.
	 */
	public enum EventType{INPUT,OUTPUT,UPS_STATUS,BATTERY_STATUS,DIAGNOSTIC,
		UPS_COMMUNICATION,HARDWARE_FAULT,BATTERY_STATUS_1};
		
	/**
	 * Every category lists exactly sixteen constants with emqEvent 0 through 15, so fromValue
	 * finds a code for any position 0..15 in any category. For named codes of the first six
	 * categories, websiteEvent is the category's position times sixteen plus the bit, as with
	 * ID_UPS_ON: 1*16+1 = 17. Reserved entries, ID_HARDWARE_STATUS and every code of the last two
	 * categories carry -1.
	 */
	public enum EventCode{
		ID_UTILITY_FAILURE(0,0,EventType.INPUT),
		ID_UTILITY_FAILURE_RESTORE(1,1,EventType.INPUT),
		ID_AVR_BOOST_ACTIVE(2,2,EventType.INPUT),
		ID_AVR_BUCK_ACTIVE(3,3,EventType.INPUT),
		ID_AVR_BOOST_RESTORE(4,4,EventType.INPUT),
		ID_AVR_BUCK_RESTORE(5,5,EventType.INPUT),
		ID_UTILITY_TRANSFER_HIGH(6,6,EventType.INPUT),
		ID_UTILITY_TRANSFER_HIGH_RESTORE(7,7,EventType.INPUT),
		ID_UTILITY_TRANSFER_LOW(8,8,EventType.INPUT),
		ID_UTILITY_TRANSFER_LOW_RESTORE(9,9,EventType.INPUT),
		INPUT_reserved1(10,-1,EventType.INPUT),
		INPUT_reserved2(11,-1,EventType.INPUT),
		INPUT_reserved3(12,-1,EventType.INPUT),
		INPUT_reserved4(13,-1,EventType.INPUT),
		INPUT_reserved5(14,-1,EventType.INPUT),
		INPUT_reserved6(15,-1,EventType.INPUT),
		
		ID_UPS_OFF(0,16,EventType.OUTPUT),
		ID_UPS_ON(1,17,EventType.OUTPUT),
		ID_UPS_SLEEP(2,18,EventType.OUTPUT),
		ID_UPS_WAKE(3,19,EventType.OUTPUT),
		ID_UPS_BYPASS(4,20,EventType.OUTPUT),
		ID_UPS_BYPASS_RESTORE(5,21,EventType.OUTPUT),
		ID_BYPASS_OVERLAD(6,22,EventType.OUTPUT),
		ID_BYPASS_OVERLAD_RESTORE(7,23,EventType.OUTPUT),
		ID_NCL_ON(8,24,EventType.OUTPUT),
		ID_NCL_OFF(9,25,EventType.OUTPUT),
		OUTPUT_reserved1(10,-1,EventType.OUTPUT),
		OUTPUT_reserved2(11,-1,EventType.OUTPUT),
		OUTPUT_reserved3(12,-1,EventType.OUTPUT),
		OUTPUT_reserved4(13,-1,EventType.OUTPUT),
		OUTPUT_reserved5(14,-1,EventType.OUTPUT),
		OUTPUT_reserved6(15,-1,EventType.OUTPUT),
		
		ID_UPS_OVERLOAD(0,32,EventType.UPS_STATUS),
		ID_UPS_OVERLOAD_RESTORE(1,33, EventType.UPS_STATUS),
		ID_TEMP_HIGH(2,34, EventType.UPS_STATUS),
		ID_TEMP_HIGH_RESTORE(3,35, EventType.UPS_STATUS),
		ID_HARDWARE_FAULT(4,36, EventType.UPS_STATUS),
		ID_ENTER_ECO(5,37, EventType.UPS_STATUS),
		ID_LEAVE_ECO(6,38, EventType.UPS_STATUS),
		ID_WIRING_FAULT(7,39, EventType.UPS_STATUS),
		ID_WIRING_FAULT_RESTORE(8,40, EventType.UPS_STATUS),
		ID_FIRMWARE_UPDATE_START(9,41, EventType.UPS_STATUS),
		ID_FIRMWARE_UPDATE_OVER(10,42, EventType.UPS_STATUS),
		UPS_STATUS_reserved1(11,-1,EventType.UPS_STATUS),
		UPS_STATUS_reserved2(12,-1,EventType.UPS_STATUS),
		UPS_STATUS_reserved3(13,-1,EventType.UPS_STATUS),
		UPS_STATUS_reserved4(14,-1,EventType.UPS_STATUS),
		ID_HARDWARE_STATUS(15,-1,EventType.UPS_STATUS),
		
		ID_BATTERY_LOW(0, 48,EventType.BATTERY_STATUS),
		ID_BATTERY_LOW_RESTORE(1,49,EventType.BATTERY_STATUS),
		ID_BATTERY_ABNORMAL(2,50,EventType.BATTERY_STATUS),
		ID_BATTERY_NOT_PRESENT(3,51,EventType.BATTERY_STATUS),
		ID_BATTERY_NOT_WELL(4,52,EventType.BATTERY_STATUS),
		ID_BATTERY_REPLACED(5,53,EventType.BATTERY_STATUS),
		BATTERY_STATUS_reserved1(6,-1,EventType.BATTERY_STATUS),
		BATTERY_STATUS_reserved2(7,-1,EventType.BATTERY_STATUS),
		BATTERY_STATUS_reserved3(8,-1,EventType.BATTERY_STATUS),
		BATTERY_STATUS_reserved4(9,-1,EventType.BATTERY_STATUS),
		BATTERY_STATUS_reserved5(10,-1,EventType.BATTERY_STATUS),
		BATTERY_STATUS_reserved6(11,-1,EventType.BATTERY_STATUS),
		BATTERY_STATUS_reserved7(12,-1,EventType.BATTERY_STATUS),
		BATTERY_STATUS_reserved8(13,-1,EventType.BATTERY_STATUS),
		BATTERY_STATUS_reserved9(14,-1,EventType.BATTERY_STATUS),
		BATTERY_STATUS_reserved10(15,-1,EventType.BATTERY_STATUS),
		
		ID_BATTERY_TEST_START(0, 64,EventType.DIAGNOSTIC),
		ID_BATTERY_TEST_PASS(1, 65,EventType.DIAGNOSTIC),
		ID_BATTERY_TEST_FAIL(2, 66,EventType.DIAGNOSTIC),
		ID_CALIBRATION_START(3, 67,EventType.DIAGNOSTIC),
		ID_CALIBRATION_COMPLETE(4, 68,EventType.DIAGNOSTIC),
		ID_CALIBRATION_ABORT(5, 69,EventType.DIAGNOSTIC),
		DIAGNOSTIC_reserved1(6,-1,EventType.DIAGNOSTIC),
		DIAGNOSTIC_reserved2(7,-1,EventType.DIAGNOSTIC),
		DIAGNOSTIC_reserved3(8,-1,EventType.DIAGNOSTIC),
		DIAGNOSTIC_reserved4(9,-1,EventType.DIAGNOSTIC),
		DIAGNOSTIC_reserved5(10,-1,EventType.DIAGNOSTIC),
		DIAGNOSTIC_reserved6(11,-1,EventType.DIAGNOSTIC),
		DIAGNOSTIC_reserved7(12,-1,EventType.DIAGNOSTIC),
		DIAGNOSTIC_reserved8(13,-1,EventType.DIAGNOSTIC),
		DIAGNOSTIC_reserved9(14,-1,EventType.DIAGNOSTIC),
		DIAGNOSTIC_reserved10(15,-1,EventType.DIAGNOSTIC),
		
		ID_COMMUNICATION_LOST(0, 80,EventType.UPS_COMMUNICATION),
		ID_COMMUNICATION_ESTABLISHED(1, 81,EventType.UPS_COMMUNICATION),
		ID_DEVICE_OFFLINE(2, 82,EventType.UPS_COMMUNICATION),
		ID_DEVICE_ONLINE(3, 83,EventType.UPS_COMMUNICATION),
		UPS_COMMUNICATION_reserved1(4,-1,EventType.UPS_COMMUNICATION),
		UPS_COMMUNICATION_reserved2(5,-1,EventType.UPS_COMMUNICATION),
		UPS_COMMUNICATION_reserved3(6,-1,EventType.UPS_COMMUNICATION),
		UPS_COMMUNICATION_reserved4(7,-1,EventType.UPS_COMMUNICATION),
		UPS_COMMUNICATION_reserved5(8,-1,EventType.UPS_COMMUNICATION),
		UPS_COMMUNICATION_reserved6(9,-1,EventType.UPS_COMMUNICATION),
		UPS_COMMUNICATION_reserved7(10,-1,EventType.UPS_COMMUNICATION),
		UPS_COMMUNICATION_reserved8(11,-1,EventType.UPS_COMMUNICATION),
		UPS_COMMUNICATION_reserved9(12,-1,EventType.UPS_COMMUNICATION),
		UPS_COMMUNICATION_reserved10(13,-1,EventType.UPS_COMMUNICATION),
		UPS_COMMUNICATION_reserved11(14,-1,EventType.UPS_COMMUNICATION),
		UPS_COMMUNICATION_reserved12(15,-1,EventType.UPS_COMMUNICATION),
		
		HARDWARE_FAULT_reserved1(0, -1,EventType.HARDWARE_FAULT),
		HARDWARE_FAULT_reserved2(1, -1,EventType.HARDWARE_FAULT),
		HARDWARE_FAULT_reserved3(2, -1,EventType.HARDWARE_FAULT),
		HARDWARE_FAULT_reserved4(3, -1,EventType.HARDWARE_FAULT),
		ID_HARDWARE_FAULT_RESTORE(4,-1,EventType.HARDWARE_FAULT),
		HARDWARE_FAULT_reserved5(5,-1,EventType.HARDWARE_FAULT),
		ID_HARDWARE_STATUS_RESTORE(6,-1,EventType.HARDWARE_FAULT),
		HARDWARE_FAULT_reserved6(7,-1,EventType.HARDWARE_FAULT),
		HARDWARE_FAULT_reserved7(8,-1,EventType.HARDWARE_FAULT),
		HARDWARE_FAULT_reserved8(9,-1,EventType.HARDWARE_FAULT),
		HARDWARE_FAULT_reserved9(10,-1,EventType.HARDWARE_FAULT),
		HARDWARE_FAULT_reserved10(11,-1,EventType.HARDWARE_FAULT),
		HARDWARE_FAULT_reserved11(12,-1,EventType.HARDWARE_FAULT),
		HARDWARE_FAULT_reserved12(13,-1,EventType.HARDWARE_FAULT),
		HARDWARE_FAULT_reserved13(14,-1,EventType.HARDWARE_FAULT),
		HARDWARE_FAULT_reserved14(15,-1,EventType.HARDWARE_FAULT),
		
		ID_REMAINING_RUNTIME_NOT_EXHAUSTED(0, -1,EventType.BATTERY_STATUS_1),
		ID_BATTERY_CAPACITY_IS_CRITICAL_LOW(1, -1,EventType.BATTERY_STATUS_1),
		ID_BATTERY_REPLACEMENT_RECOMMENDED(2, -1,EventType.BATTERY_STATUS_1),
		
		BATTERY_STATUS_1_reserved1(3, -1,EventType.BATTERY_STATUS_1),
		BATTERY_STATUS_1_reserved2(4, -1,EventType.BATTERY_STATUS_1),
		BATTERY_STATUS_1_reserved3(5, -1,EventType.BATTERY_STATUS_1),
		BATTERY_STATUS_1_reserved4(6, -1,EventType.BATTERY_STATUS_1),
		BATTERY_STATUS_1_reserved5(7, -1,EventType.BATTERY_STATUS_1),
		BATTERY_STATUS_1_reserved6(8, -1,EventType.BATTERY_STATUS_1),
		BATTERY_STATUS_1_reserved7(9, -1,EventType.BATTERY_STATUS_1),
		BATTERY_STATUS_1_reserved8(10,-1,EventType.BATTERY_STATUS_1),
		BATTERY_STATUS_1_reserved9(11, -1,EventType.BATTERY_STATUS_1),
		BATTERY_STATUS_1_reserved10(12, -1,EventType.BATTERY_STATUS_1),
		BATTERY_STATUS_1_reserved11(13, -1,EventType.BATTERY_STATUS_1),
		BATTERY_STATUS_1_reserved12(14, -1,EventType.BATTERY_STATUS_1),
		BATTERY_STATUS_1_reserved13(15, -1,EventType.BATTERY_STATUS_1);
		
		/**
		 * Bit position within the category's mask; it is not unique across categories, so lookups
		 * must match eventType too.
		 */
		int emqEvent;
		/**
		 * -1 marks codes that have no such number.
		 */
		int websiteEvent;
		EventType eventType;
		
		private EventCode(int emqEvent,int websiteEvent,EventType eventType) {
			this.emqEvent = emqEvent;
			this.websiteEvent = websiteEvent;
			this.eventType = eventType;
		}
		
		public int emqEvent() {
			return this.emqEvent;
		}
		
		public int websiteEvent() {
			return this.websiteEvent;
		}
		
		public EventType eventType() {
			return this.eventType;
		}
		
		/**
		 * Linear scan over all constants, returning null when value is outside 0..15. For example,
		 * the -1 that getEventOperatedBit yields for a zero mask finds nothing, and getEventName
		 * then returns an empty name.
		 */
		public static EventCode fromValue(int value, EventType type) {
			for(EventCode event:values()) {
				if(event.emqEvent() == value && event.eventType() == type) {
					return event;
				}
			}
			return null;
		}
	}
	
	/**
	 * Four hex digits cover the sixteen bit positions 0..15 of one category.
	 */
	public final static int EVENT_HEX_LENGTH = 4;
	
	/**
	 * Builds a one-bit mask from a bit position: 5 gives 1<<5 = 32. A negative position gives 0,
	 * which prints as "0000".
	 */
	private static int operateEventBit(int eventBit) {
		int event = 0;
		if(eventBit >= 0) {
			event = event | (1 << eventBit);
		}
		return event;
	}
	
	/**
	 * Returns the index of the highest set bit by shifting right until zero. For 32 the value
	 * becomes 16, 8, 4, 2, 1, 0, which is six shifts, so the result is 5; 0 gives -1. When several
	 * bits are set only the highest counts, so 0x0003 gives 1.
	 */
	private static int getEventOperatedBit (int eventInDecimal){
        int intVal = -1;
        while (eventInDecimal!=0){
            eventInDecimal = eventInDecimal >> 1;
            intVal++;
        }
        return intVal;
    }
	
	/**
	 * Parses as unsigned hexadecimal, so "0020" and "20" both give index 5. Non-hex text makes
	 * parseUnsignedInt throw NumberFormatException, which passes up through getEventName.
	 */
	private static int getEventEnumIndexFromHexString(String strHexEvent){
        int decimalEvent = Integer.parseUnsignedInt(strHexEvent,16);
        return getEventOperatedBit(decimalEvent);
    }
	
	/**
	 * Produces uppercase hex left-padded with zeros to EVENT_HEX_LENGTH: 0x400 becomes "400" and
	 * then "0400", and 0 becomes "0000". Values that need more than four digits come back
	 * unpadded.
	 */
	private static String translateEventInHexString (int eventInDecimal){
        StringBuilder stringBuilder = new StringBuilder();
        String eventString = Integer.toHexString(eventInDecimal).toUpperCase();
        int len = eventString.length();
        if (len<EVENT_HEX_LENGTH){
            for (int i=len; i <EVENT_HEX_LENGTH;i++){
            	stringBuilder.append("0");
            }
            return stringBuilder.append(eventString).toString();
        }
        return eventString;
    }

	public String I = null;
	public String O = null;
	public String U = null;
	public String B = null;
	public String D = null;
	public String C = null;
	public String H = null;
	public String B1 = null;
	
	/**
	 * Bit 1 gives mask 2 and the string "0002"; a negative bit gives "0000".
	 */
	public static String getEventInHexString(int eventBit) {
		return translateEventInHexString(operateEventBit(eventBit));
	}
	
	/**
	 * Only the first non-null, non-empty field, in the order I, O, U, B, D, C, H, B1, is examined.
	 * If it fails to decode, "" is returned without trying the later fields. Example: O = "0002"
	 * parses to 2, its highest bit is 1, and bit 1 of OUTPUT is ID_UPS_ON. A null cloudEvent
	 * throws NullPointerException on the first field access.
	 */
	public static String getEventName(CloudEvent cloudEvent) {		
		int eventIndex;
		EventCode event;
		
		if(cloudEvent.I != null && !cloudEvent.I.isEmpty()) {
			eventIndex = getEventEnumIndexFromHexString(cloudEvent.I);
			event = EventCode.fromValue(eventIndex, EventType.INPUT);
			if(event != null) {
				return event.name();
			}
		}else if(cloudEvent.O != null && !cloudEvent.O.isEmpty()) {
			eventIndex = getEventEnumIndexFromHexString(cloudEvent.O);
			event = EventCode.fromValue(eventIndex, EventType.OUTPUT);
			if(event != null) {
				return event.name();
			}
		}else if(cloudEvent.U != null && !cloudEvent.U.isEmpty()) {
			eventIndex = getEventEnumIndexFromHexString(cloudEvent.U);
			event = EventCode.fromValue(eventIndex, EventType.UPS_STATUS);
			if(event != null) {
				return event.name();
			}
		}else if(cloudEvent.B != null && !cloudEvent.B.isEmpty()) {
			eventIndex = getEventEnumIndexFromHexString(cloudEvent.B);
			event = EventCode.fromValue(eventIndex, EventType.BATTERY_STATUS);
			if(event != null) {
				return event.name();
			}
		}else if(cloudEvent.D != null && !cloudEvent.D.isEmpty()) {
			eventIndex = getEventEnumIndexFromHexString(cloudEvent.D);
			event = EventCode.fromValue(eventIndex, EventType.DIAGNOSTIC);
			if(event != null) {
				return event.name();
			}
		}else if(cloudEvent.C != null && !cloudEvent.C.isEmpty()) {
			eventIndex = getEventEnumIndexFromHexString(cloudEvent.C);
			event = EventCode.fromValue(eventIndex, EventType.UPS_COMMUNICATION);
			if(event != null) {
				return event.name();
			}
		}else if(cloudEvent.H != null && !cloudEvent.H.isEmpty()) {
			eventIndex = getEventEnumIndexFromHexString(cloudEvent.H);
			event = EventCode.fromValue(eventIndex, EventType.HARDWARE_FAULT);
			if(event != null) {
				return event.name();
			}
		}else if(cloudEvent.B1 != null && !cloudEvent.B1.isEmpty()) {
			eventIndex = getEventEnumIndexFromHexString(cloudEvent.B1);
			event = EventCode.fromValue(eventIndex, EventType.BATTERY_STATUS_1);
			if(event != null) {
				return event.name();
			}
		}
		
		// Reached when every field is null or empty, or when the chosen mask was zero or had its
		// highest bit above 15. For example, "10000" gives index 16, which no code carries.
		return "";
	}
}
