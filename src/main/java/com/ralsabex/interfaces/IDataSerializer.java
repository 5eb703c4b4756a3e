package com.ralsabex.interfaces;

/**
 * This interface is use for deserialize in caching
 *
 **/
public interface IDataSerializer {

	/**
	 * This method is use in cache to set keys, it uniquely identifies the object and can be to reference when you want deserialize object in cache
	 * @return unique identifier of Data,
	 */
	String getDataUID();

	/**
	 * Time-to-live of Data, methode is use for caching
	 * @return time
	 */
	long expiredTime();

	/**
	 * Data type is use in cache to localize object, it uniquely identifies the object and can be to reference when you want deserialize object in cache
	 * @return type of data
	 */
	default String getDataType(){return getClass().getSimpleName();}
}
