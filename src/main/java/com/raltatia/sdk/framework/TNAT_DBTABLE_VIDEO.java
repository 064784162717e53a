package com.raltatia.sdk.framework; class TNAT_DBTABLE_VIDEO {}
