// Stand-in for the cloud speech SDK (a cloud service not rebuilt here): an error report.
package com.iflytek.cloud

class SpeechError(val errorCode: Int, val errorDescription: String)
