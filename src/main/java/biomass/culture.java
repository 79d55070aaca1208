/*
 * Holds one crop's parameter set: a name fixed at construction, plus integer codes and float
 * coefficients, each of the latter with its own getter and setter. The constructor zeroes every
 * field except stress_3 through the setters, so a new instance is all zeros until the caller fills
 * it. Each integer field also has an isX(int) method that reports whether the stored code equals
 * the argument, and is(String) compares the name. The setters accept any value, and nothing here
 * checks ranges or compares fields with one another.
 */
package biomass;

public class culture {
	/**
	 * n is stored as given, and a null name makes is(String) throw NullPointerException. Because
	 * public setters are called here, a subclass that overrides one of them runs that override
	 * before its own fields are initialised.
	 */
	public culture(String n) {
		name = n;
		setType(0);
		setPath(0);
		setStress_1(0);
		setStress_2(0);
		// stress_3 has no call here; as an int field it keeps Java's default of 0, so it still
		// matches the other fields at creation.
		setS_react(0);
		setPmax1(0);
		setPmax2(0);
		setFactor_Btr(0);
		setFactor_sd(0);
		setFactor_Rue(0);
		setFactor_Wp(0);
		setIntext(0);
		setMaxhight(0);
		setK(0);
		
		
		setDegmin(0);
		setDegmax(0);
		setDegopt(0);
		setDevmin(0);
		setDevmax(0);
		setDevopt(0);
		setDspeed1(0);
		setDspeed2(0);
		setDspeed3(0);
		setDspeed4(0);
		setDspeed5(0);
		setDspeed6(0);
		setFactlai(0);
		setHarvindex(0);
		setStubble(0);
		
		setCrd_max(0);
		setMaxroot(0);
		setMcr(0);
		setMcl(0);
		setMcs(0);
		setYgr(0);
		setYgl(0);
		setYgs(0);
		setYgf(0);
		
		setNminimum(0);
		setNcritical(0);
		
	}
	
	

	/**
	 * There is no setter, so the name cannot change after construction.
	 */
	private String name;
	public String getName() {
		return name;
	}
	/**
	 * Integer codes, each paired below with an isX method that tests for equality with a single
	 * value.
	 */
	private int type;       
	private int path;       
	private int stress_1;         
	private int stress_2;  
	private int	stress_3;
	private int s_react;           
	/**
	 * The float fields read 0 after construction, so a field never set cannot be told apart from
	 * one deliberately set to 0.
	 */
	private float pmax1;           
	private float pmax2;           
	private float factor_rue;        
	private float factor_btr;        
	private float factor_sd;              
	private float factor_wp;         
	private float intext;         
	private float maxhight;
	private float k;
	
	/**
	 * Each is stored exactly as set; the class itself never orders or compares these values.
	 */
	private float degmin;
	private float degmax;
	private float degopt;
	private float devmin;
	private float devmax;
	private float devopt;
	/**
	 * Six separate fields rather than an array, so each one is reached only through its own
	 * numbered getter and setter.
	 */
	private float dspeed1;                        
	private float dspeed2;           
	private float dspeed3;           
	private float dspeed4;           
	private float dspeed5;           
	private float dspeed6;           
	private float factlai;        
	private float harvindex;           
	private float stubble;
	
	private float crd_max;
	private float maxroot;
	private float mcr;
	private float mcl;
	private float mcs;
	private float ygr;
	private float ygl;
	private float ygs;
	private float ygf;
	
	/**
	 * Read and written only through their getters and setters; no method in this class uses them
	 * together.
	 */
	private float nminimum;
	private float ncritical;
	
	//Get-Set Functions	
		public float getPmax1() {
			return pmax1;
		}
		public void setPmax1(float pmax1) {
			this.pmax1 = pmax1;
		}
		public float getPmax2() {
			return pmax2;
		}
		public void setPmax2(float pmax2) {
			this.pmax2 = pmax2;
		}
		public float getMaxhight() {
			return maxhight;
		}
		public void setMaxhight(float maxhight) {
			this.maxhight = maxhight;
		}
		public float getK() {
			return k;
		}
		public void setK(float k) {
			this.k = k;
		}
		public float getDegmin() {
			return degmin;
		}
		public void setDegmin(float degmin) {
			this.degmin = degmin;
		}
		public float getDegmax() {
			return degmax;
		}
		public void setDegmax(float degmax) {
			this.degmax = degmax;
		}
		public float getDegopt() {
			return degopt;
		}
		public void setDegopt(float degopt) {
			this.degopt = degopt;
		}
		public float getDevmin() {
			return devmin;
		}
		public void setDevmin(float devmin) {
			this.devmin = devmin;
		}
		public float getDevmax() {
			return devmax;
		}
		public void setDevmax(float devmax) {
			this.devmax = devmax;
		}
		public float getDevopt() {
			return devopt;
		}
		public void setDevopt(float devopt) {
			this.devopt = devopt;
		}
		public float getFactlai() {
			return factlai;
		}
		public void setFactlai(float factlai) {
			this.factlai = factlai;
		}
		public float getHarvindex() {
			return harvindex;
		}
		public void setHarvindex(float harvindex) {
			this.harvindex = harvindex;
		}
		public float getStubble() {
			return stubble;
		}
		public void setStubble(float stubble) {
			this.stubble = stubble;
		}
		public float getCrd_max() {
			return crd_max;
		}
		public void setCrd_max(float crd_max) {
			this.crd_max = crd_max;
		}
		public int getType() {
			return type;
		}
		public void setType(int i) {
			this.type = i;
		}
		/**
		 * Returns true only on exact equality. For example, with type 2, isType(2) is true and
		 * isType(3) is false.
		 */
		public boolean isType(int i) {
			if(this.type == i)
				return true;
			else
				return false;
		}
		public int getPath() {
			return path;
		}
		public void setPath(int i) {
			this.path = i;
		}
		public boolean isPath(int i) {
			if(this.path == i)
				return true;
			else
				return false;
		}
		/**
		 * A case-sensitive String.equals on the stored name: for a culture built as "x1", is("X1")
		 * is false. A null argument gives false, but a null stored name throws
		 * NullPointerException.
		 */
		public boolean is(String name) {
			return this.name.equals(name);
		}
		public float getFactor_Rue() {
			return factor_rue;
		}
		public void setFactor_Rue(float factor_rue) {
			this.factor_rue = factor_rue;
		}
		public float getFactor_Btr() {
			return factor_btr;
		}
		public void setFactor_Btr(float factor_btr) {
			this.factor_btr = factor_btr;
		}
		public float getFactor_sd() {
			return factor_sd;
		}
		public void setFactor_sd(float factor_sd) {
			this.factor_sd = factor_sd;
		}
		public float getFactor_Wp() {
			return factor_wp;
		}
		public void setFactor_Wp(float factor_wp) {
			this.factor_wp = factor_wp;
		}
		public float getIntext() {
			return intext;
		}
		public void setIntext(float intext) {
			this.intext = intext;
		}
		public float getDspeed1() {
			return dspeed1;
		}
		public void setDspeed1(float dspeed1) {
			this.dspeed1 = dspeed1;
		}
		public float getDspeed2() {
			return dspeed2;
		}
		public void setDspeed2(float dspeed2) {
			this.dspeed2 = dspeed2;
		}
		public float getDspeed3() {
			return dspeed3;
		}
		public void setDspeed3(float dspeed3) {
			this.dspeed3 = dspeed3;
		}
		public float getDspeed4() {
			return dspeed4;
		}
		public void setDspeed4(float dspeed4) {
			this.dspeed4 = dspeed4;
		}
		public float getDspeed5() {
			return dspeed5;
		}
		public void setDspeed5(float dspeed5) {
			this.dspeed5 = dspeed5;
		}
		public float getDspeed6() {
			return dspeed6;
		}
		public void setDspeed6(float dspeed6) {
			this.dspeed6 = dspeed6;
		}
		public float getMaxroot() {
			return maxroot;
		}
		public void setMaxroot(float maxroot) {
			this.maxroot = maxroot;
		}
		public float getMcr() {
			return mcr;
		}
		public void setMcr(float mcr) {
			this.mcr = mcr;
		}
		public float getMcl() {
			return mcl;
		}
		public void setMcl(float mcl) {
			this.mcl = mcl;
		}
		public float getMcs() {
			return mcs;
		}
		public void setMcs(float mcs) {
			this.mcs = mcs;
		}
		public float getNminimum() {
			return nminimum;
		}
		public void setNminimum(float nminimum) {
			this.nminimum = nminimum;
		}
		public float getNcritical() {
			return ncritical;
		}
		public void setNcritical(float ncritical) {
			this.ncritical = ncritical;
		}
		public float getYgr() {
			return ygr;
		}
		public void setYgr(float ygr) {
			this.ygr = ygr;
		}
		public float getYgl() {
			return ygl;
		}
		public void setYgl(float ygl) {
			this.ygl = ygl;
		}
		public float getYgs() {
			return ygs;
		}
		public void setYgs(float ygs) {
			this.ygs = ygs;
		}
		public float getYgf() {
			return ygf;
		}
		public void setYgf(float ygf) {
			this.ygf = ygf;
		}
		
		
		/**
		 * Plain get and set: the value is stored unchanged, including negative numbers.
		 */
		public int getStress_1() {
			return stress_1;
		}
		public void setStress_1(int i) {
			this.stress_1 = i;
		}
		/**
		 * The same exact-match test as isType, applied to stress_1.
		 */
		public boolean isStress_1(int i) {
			if(this.stress_1 == i)
				return true;
			else
				return false;
		}
		
		public int getStress_2() {
			return stress_2;
		}
		public void setStress_2(int i) {
			this.stress_2 = i;
		}
		public boolean isStress_2(int i) {
			if(this.stress_2 == i)
				return true;
			else
				return false;
		}
		public int getStress_3() {
			return stress_3;
		}
		public void setStress_3(int i) {
			this.stress_3 = i;
		}
		public boolean isStress_3(int i) {
			if(this.stress_3 == i)
				return true;
			else
				return false;
		}
		public int getS_react() {
			return s_react;
		}
		public void setS_react(int i) {
			this.s_react = i;
		}
		/**
		 * The same exact-match test, applied to s_react.
		 */
		public boolean isS_react(int i) {
			if(this.s_react == i)
				return true;
			else
				return false;
		}		
}
