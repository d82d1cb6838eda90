/*
 * Holds one status snapshot as public fields, each bound by Jackson to a short JSON key such as
 * `InVolt` or `BatCap`, with unknown keys ignored. The status, state, source, type and outlet
 * fields use types nested in PublishData, so their JSON form depends on those types. Primitive
 * float and int fields stay 0 when their key is absent, while String and nested-type fields stay
 * null.
 */
package powerpanel.business.cloud.database.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import powerpanel.business.cloud.PublishData;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UpsStatusRecord {

	
	@JsonProperty("ts")
	public Long ts;
	/**
	 * `tsFormated` is excluded from JSON in both directions, so it stays null after
	 * deserialization unless it is set directly.
	 */
	@JsonIgnore
	public String tsFormated;

	@JsonProperty("InSta")
	public PublishData.InputStatus InSta;
	@JsonProperty("InVolt")
	public float InVolt;
	@JsonProperty("InFreq")
	public float InFreq;
	@JsonProperty("OutSta")
	public PublishData.OutputStatus OutSta;
	@JsonProperty("OutVolt")
	public float OutVolt;
	@JsonProperty("OutFreq")
	public float OutFreq;
	@JsonProperty("OutCur")
	public float OutCur;
	@JsonProperty("BatSta")
	public PublishData.BatteryStatus BatSta;
	@JsonProperty("BatCap")
	public float BatCap;
	@JsonProperty("BatRun")
	public int BatRun;
	@JsonProperty("BatVolt")
	public float BatVolt;
	@JsonProperty("BatWar")
	public int BatWar;
	@JsonProperty("SysSta")
	public PublishData.SystemStatus SysSta;
	@JsonProperty("SysTemp")
	public float SysTemp;
	@JsonProperty("EnvTemp")
	public float EnvTemp;
	@JsonProperty("EnvHumi")
	public float EnvHumi;
	@JsonProperty("SN")
	public String SN;
	@JsonProperty("rFV")
	public String rFV;
	@JsonProperty("rSN")
	public String rSN;
	@JsonProperty("ReDate")
	public String ReDate;
	@JsonProperty("LP")
	public float LP;
	@JsonProperty("Model")
	public String Model;
	@JsonProperty("FV")
	public String FV;
	@JsonProperty("RatPow")
	public float RatPow;
	@JsonProperty("VoltRat")
	public String VoltRat;
	@JsonProperty("WorFreq")
	public String WorFreq;
	@JsonProperty("upsState")
	public PublishData.UpsState upsState;

	@JsonProperty("Type")
	public PublishData.CloudClientType Type;
	@JsonProperty("Event")
	public String Event;
	@JsonProperty("NclOut")
	public String NclOut;
	@JsonProperty("DevOut")
	public PublishData.OutletState DevOut;
	@JsonProperty("PowSour")
	public PublishData.PowerSource PowSour;
	@JsonProperty("Dev")
	public PublishData.DeviceType Dev;
	@JsonProperty("DevLoad")
	public float DevLoad;
	@JsonProperty("DevLoadPct")
	public int DevLoadPct;
	@JsonProperty("BatVoltRat")
	public float BatVoltRat;
	@JsonProperty("lFV")
	public String lFV;
	
	@JsonProperty("uFV")
	public String uFV;
	
	/**
	 * `ExtData` is kept as a raw String; any structure inside it is not parsed here.
	 */
	@JsonProperty("ExtData")
	public String ExtData;
}
