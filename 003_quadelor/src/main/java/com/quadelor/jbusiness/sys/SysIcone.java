/*
 * Holds an icon name, set through the constructor or the public field.
 */
package com.quadelor.jbusiness.sys;

public class SysIcone {
	public String nomeIcone;
	public SysIcone() {}
	public SysIcone(String nomeIcone) {
		this.nomeIcone = nomeIcone;
	}
}
