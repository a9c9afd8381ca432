/*
 * Holds one company name paired with its URL, both as public mutable fields.
 */
package com.allanor.nettrmp.android.common;

//企业与其对应的url
public class CompanyUrl {
	public String name;
	public String url;
	
	public CompanyUrl(){};
	
	public CompanyUrl(String Name,String Url){
		this.name=Name;
		this.url=Url;
	}
}
