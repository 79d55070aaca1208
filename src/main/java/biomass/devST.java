/*
 * Holds a float value with three companion floats and seven public rates, val_0 to val_6. update
 * replaces value by val_0 plus a rate chosen by value's range. clear zeroes value and the rates,
 * but not harv, lai or opt.
 */
package biomass;

public class devST {
	
	public float getValue() {
		return value;
	}
	public void setValue(float value) {
		this.value = value;
	}
	public float getHarv() {
		return harv;
	}
	public void setHarv(float harv) {
		this.harv = harv;
	}
	public float getLai() {
		return lai;
	}
	public void setLai(float lai) {
		this.lai = lai;
	}
	public float getOpt() {
		return opt;
	}
	public void setOpt(float opt) {
		this.opt = opt;
	}

	private float value;
	private float harv;
	private float lai;
	private float opt;
	public float val_0;
	public float val_1;
	public float val_2;
	public float val_3;
	public float val_4;
	public float val_5;
	public float val_6;
	

	public devST () {
		value = 0;
		harv = 0;
		lai = 0;
		opt = 0;
	}
	
	//sets value to val_0 plus the rate of the range it falls in;
	//each later range is checked against the already updated value
	public void update() {
		// Example: with value 12, val_0 1 and val_2 3, the second branch gives 4. No later branch
		// matches 4, so 4 stays.
		if(value <= 10)
			value =  val_1 +  val_0;
		if(value > 10 && value < 15)
			value =  val_2 +  val_0;
		if(value >= 15 && value < 25)
			value =  val_3 +  val_0;
		if(value >= 25 && value < 62)
			value =  val_4 +  val_0;
		if(value >= 62 && value < 73)
			value =  val_5 +  val_0;
		if(value >= 73)
			value =  val_6 +  val_0;
	}
	
	public void clear() {
		value = 0;
		val_0 = 0;
		val_1 = 0;
		val_2 = 0;
		val_3 = 0;
		val_4 = 0;
		val_5 = 0;
		val_6 = 0;
	}
}
