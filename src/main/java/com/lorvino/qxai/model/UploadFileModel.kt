/*
 * Holds an uploaded file's id, name, URL and expiry time, bound by Gson to JSON keys of the same
 * names.
 */
package com.lorvino.qxai.model

import com.google.gson.annotations.SerializedName

data class UploadFileModel(
   @SerializedName("fileId")
   val fileId:String,
   @SerializedName("fileName")
   val fileName:String,
   @SerializedName("fileUrl")
   val fileUrl:String,
   @SerializedName("expireTime")
   val expireTime:Long,
)
