// Stand-in for the cloud speech SDK (a cloud service not rebuilt here): told once a synthesizer is ready.
package com.iflytek.cloud

interface InitListener {
    fun onInit(code: Int)
}
