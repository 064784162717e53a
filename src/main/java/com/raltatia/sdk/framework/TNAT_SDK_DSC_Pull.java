package com.raltatia.sdk.framework; class TNAT_SDK_DSC_Pull {}
