// Stand-in for the cloud speech SDK (a cloud service not rebuilt here): an error report. The
// stand-in reaches no server and reports none.
package com.iflytek.cloud

class SpeechError
