package com.raltatia.sdk.framework; class TUConnection_Result_Container {}
