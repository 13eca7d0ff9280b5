// Stand-in for the base library's species entry.
package com.cloud.app.vo;

public class SpeciesVO {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
