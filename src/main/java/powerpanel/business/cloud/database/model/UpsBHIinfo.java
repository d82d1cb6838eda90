/*
 * Holds a `BHI` number and a `BHI_Enable` flag with no defaults, so unset values read back as
 * null.
 */
package powerpanel.business.cloud.database.model;

public class UpsBHIinfo {

	Integer BHI;
	
	Boolean BHI_Enable;

	public Integer getBHI() {
		return BHI;
	}

	public void setBHI(Integer bHI) {
		BHI = bHI;
	}

	public Boolean getBHI_Enable() {
		return BHI_Enable;
	}

	public void setBHI_Enable(Boolean bHI_Enable) {
		BHI_Enable = bHI_Enable;
	}	
}
