/*
 * Finds an enum constant by name ignoring case, returning the first match or null.
 */
package com.calletro.genericapp.utils;

public class EnumUtil
{
	private EnumUtil(){}

	public static <T extends Enum<?>> T getEnumByName(Class<T> enumClass, String name)
	{
	    for(T currentEnum : enumClass.getEnumConstants())
	    {
	        if(currentEnum.name().equalsIgnoreCase(name))
	        {
	            return currentEnum;
	        }
	    }

	    return null;
	}
	
}
