/*
 * Serializable holder of sport totals, score and per, all as strings. The fixed serialVersionUID
 * keeps the serialized form compatible across recompiles.
 */
package com.quatelix.ihealthkeeper.model.rs;

import java.io.Serializable;

public class SportResponeData implements Serializable {

	private static final long serialVersionUID = 5425906120734656368L;
	public String score;
	public String per;
	public String time_all;
	public String userid;
	public String dis_all;
	public String steps_all;
	public String energy_all;

}
