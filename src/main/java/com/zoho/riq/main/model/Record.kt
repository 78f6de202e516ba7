/*
 * Serializable record with an ID, name, module ID and optional coordinates.
 */
package com.zoho.riq.main.model

import java.io.Serializable

class Record(var ID:Long,var name:String,var moduleID: Long,var lat:Double?,var lon:Double?):Serializable{

}
