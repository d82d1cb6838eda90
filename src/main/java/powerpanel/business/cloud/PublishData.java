/*
 * Holds one UPS status report for JSON mapping with Jackson: electrical readings, states, device
 * identity and an embedded CloudEvent. Each enum is written through its @JsonValue method as its
 * ordinal integer, so the order of constants is the wire format. Each enum's fromValue maps an
 * integer back and gives null for any number that is not an ordinal. Properties in incoming JSON
 * that have no matching field are ignored.
 */
package powerpanel.business.cloud;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonValue;

@JsonIgnoreProperties(ignoreUnknown=true)
public class PublishData{
		
	/**
	 * NORMAL is 4 on the wire; inserting a constant before it would shift every later number a
	 * receiver sees.
	 */
	public enum InputStatus{
		POWER_OUTAGE,
		UNDER_VOLTAGE,
		OVER_VOLTAGE,
		FREQUENCY_FAILURE,
		NORMAL;
		@JsonValue
		public int toValue(){
			return this.ordinal();
		}
		/**
		 * Scans the constants in order; v = 5 returns null because only 0..4 exist.
		 */
		public static InputStatus fromValue(int v){
			for(InputStatus s:InputStatus.values()){
				if(s.toValue() == v){
					return s;
				}
			}
			return null;
		}
	}
	
	/**
	 * NORMAL is 9 here, unlike InputStatus, so equal names do not mean equal numbers across these
	 * enums.
	 */
	public enum OutputStatus{
		NO_OUTPUT,
		OVERLOAD,
		VOLTAGE_BUCK,
		VOLTAGE_BOOST,
		BYPASS,
		BYPASS_UPS_ABNORMAL,
		BYPASS_OVERLOAD,
		MANUAL_BYPASS,
		ECO_MODE,
		NORMAL;
		@JsonValue
		public int toValue(){
			return this.ordinal();
		}
		public static OutputStatus fromValue(int v){
			for(OutputStatus s:OutputStatus.values()){
				if(s.toValue() == v){
					return s;
				}
			}
			return null;
		}		
	}
	
	public enum BatteryStatus{
		FULLY_CHARGED,
		CHARGING,
		DISCHARGING,
		TESTING,
		NOT_PRESENT,
		CRITICALLY_LOW,
		NORMAL;
		@JsonValue
		public int toValue(){
			return this.ordinal();
		}
		public static BatteryStatus fromValue(int v){
			for(BatteryStatus s:BatteryStatus.values()){
				if(s.toValue() == v){
					return s;
				}
			}
			return null;
		}		
	}
	
	public enum SystemStatus{
		NORMAL,
		OVERHEAT,
		HARDWARE_FAILURE;
		@JsonValue
		public int toValue(){
			return this.ordinal();
		}
		public static SystemStatus fromValue(int v){
			for(SystemStatus s:SystemStatus.values()){
				if(s.toValue() == v){
					return s;
				}
			}
			return null;
		}		
	}
	
	/**
	 * fromValue returns null for anything outside 0..3.
	 */
	public enum UpsState {
        UPS_WORKING_NORMALLY,
        SERVICE_NOT_READY,
		UNABLE_ESTABLISH_COMM,
		DEACTIVATE_PPP_MOBILE;
		
		@JsonValue
		public int toValue(){
			return this.ordinal();
		}
		
		public static UpsState fromValue(int v) {
			for(UpsState s:UpsState.values()) {
				if(s.toValue() == v) {
					return s;
				}
			}
			return null;
		}
    }

	
	public enum CloudClientType{
		//Enum values are sent as their ordinal integer value.
		UPS,//0
		PHONE,//1
		RMC;//2
		@JsonValue
		public int toValue(){
			return this.ordinal();
		}
		
		public static CloudClientType fromValue(int v){
			for(CloudClientType s:CloudClientType.values()){
				if(s.toValue() == v){
					return s;
				}
			}
			return null;
		}
	}
	public Long tstamp;//System time
	/**
	 * Enum, boxed and String fields stay null when unset. Primitive fields such as InVolt default
	 * to 0, so a missing reading looks the same as a zero one.
	 */
	public InputStatus InSta;//Input status
	public float InVolt;//Input voltage
	public float InFreq;//Input frequency
	public OutputStatus OutSta;//Output status
	public float OutVolt;//Output voltage
	public float OutFreq;//Output frequency
	public float OutCur;//Output current
	public BatteryStatus BatSta;//Battery status
	public float BatCap;//Battery capacity
	public int BatRun;//Battery runtime
	public float BatVolt;//Battery voltage
	public int BatWar;//Battery warning
	public BatteryTestResult BatTRes;
	public Long BatTDate;
	public BatteryTestFrom BatTFrom;
	public Long Brd;
	public BatteryReplacementDateFrom BrdFrom;
	public Integer Brdm;
	public SystemStatus SysSta;//System status
	public Float SysTemp;//System temperature
	public String FaultCode;//Fault code
	public String EventCode;
	public String EventCodeRestore;
	public String EventCodeNew;
	public Float EnvTemp;//Environment temperature
	public Float EnvHumi;//Environment humidity
	public String SN;//Serial number
	public String rFV;//Firmware version of RMC
	public String rSN;//Serial number of RMC
	public String ReDate;//Registered date
	public int LP;
	public String Model;
	public String FV;
	public int RatPow;
	public String VoltRat;
	public String WorFreq;
	public UpsState upsState;
	public CloudClientType Type;	
	/**
	 * Serialized as a nested object of its public mask strings; CloudEvent.getEventName resolves
	 * the code it carries.
	 */
	public CloudEvent Event;
	/**
	 * Each element is written as 0 for OFF or 1 for ON.
	 */
	public OutletState NclOut[];
	public OutletState Out;
	public PowerSource PowSour;
	public DeviceType Dev;
	public float Load;
	public int LoadPct;
	public float BatVoltRat;
	public String lFV;
	public String uFV;
	public enum OutletState{
		OFF,
		ON;
		@JsonValue
		public int toValue(){
			return this.ordinal();
		}
		public static OutletState fromValue(int v){
			for(OutletState s:OutletState.values()){
				if(s.toValue() == v){
					return s;
				}
			}
			return null;
		}
	}
	public enum PowerSource{
		UTILITY,
		BATTERY;
		@JsonValue
		public int toValue(){
			return this.ordinal();
		}
		public static PowerSource fromValue(int v){
			for(PowerSource s:PowerSource.values()){
				if(s.toValue() == v){
					return s;
				}
			}
			return null;
		}
	}
	
	/**
	 * UPS is 0, ATS 1 and PDU 2; this UPS constant is separate from CloudClientType.UPS, even
	 * though both are 0.
	 */
	public enum DeviceType{
		UPS,
		ATS,
		PDU;
		@JsonValue
		public int toValue(){
			return this.ordinal();
		}
		public static DeviceType fromValue(int v){
			for(DeviceType s:DeviceType.values()){
				if(s.toValue() == v){
					return s;
				}
			}
			return null;
		}
	}
	/**
	 * Boxed so that an absent value stays null instead of reading as 0.
	 */
	public Integer Dur = null;
	/**
	 * NOTRUN is 3; fromValue gives null for other numbers.
	 */
	public enum BatteryTestResult {
        PASS,
        TESTING,
        FAIL,
        NOTRUN;
        @JsonValue
        public int toValue() {
            return this.ordinal();
        }
        public static BatteryTestResult fromValue(int v) {
            for (BatteryTestResult s:BatteryTestResult.values()) {
                if (s.toValue() == v) {
                    return s;
                }
            }
            return null;
        }
    }

    /**
     * Holds the same constants and ordinals as BatteryReplacementDateFrom, but the two are
     * separate types and their values cannot be assigned to each other's fields.
     */
    public enum BatteryTestFrom {
        SW_PPB,
        WEB,
        APP,
        SW_PPP;
        @JsonValue
        public int toValue() {
            return this.ordinal();
        }
        public static BatteryTestFrom fromValue(int v) {
            for (BatteryTestFrom s:BatteryTestFrom.values()) {
                if (s.toValue() == v) {
                    return s;
                }
            }
            return null;
        }
    }
    public enum BatteryReplacementDateFrom {
        SW_PPB,
        WEB,
        APP,
        SW_PPP;
        @JsonValue
        public int toValue() {
            return this.ordinal();
        }
        public static BatteryReplacementDateFrom fromValue(int v) {
            for (BatteryReplacementDateFrom s:BatteryReplacementDateFrom.values()) {
                if (s.toValue() == v) {
                    return s;
                }
            }
            return null;
        }
    }
}
