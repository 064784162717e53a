package com.raltatia.sdk.framework; class TNAT_DB_UtilityFunctions {}
