/*
 * A company's id, name and postal address, filled from a server payload under data.company.
 * hydrate copies each field only when its key is present. The id stays at -1 until one arrives,
 * which is what exist() checks. The package-private constructor lets subclasses such as MyCompany
 * set their own state before hydrating.
 */
package com.ralsabex.models.company;

import com.ralsabex.core.webservice.common.JsonParser;

public class Company 
{
	private int id = -1;
	private String name = "";
	private String street = "";
	private String streetAdditional = "";
	private String zipcode = "";
	private String city = "";

	public Company(JsonParser jsonParser) {
		super();
		hydrate(jsonParser);
	}

	Company(){
		super();
	}

	/**
	 * @return the street
	 */
	private String getStreet() {
		return street;
	}

	/**
	 * @return the streetAdditional
	 */
	private String getStreetAdditional() {
		return streetAdditional;
	}

	/**
	 * @return the zipcode
	 */
	private String getZipcode() {
		return zipcode;
	}

	/**
	 * @return the city
	 */
	public String getCity() {
		return city;
	}

	/**
	 * @return the address
	 */
	public String getAddress() {
		// Parts are joined with single spaces even when empty: street "1 Main St" with every other
		// part empty gives "1 Main St" followed by three spaces.
		return getStreet().concat(" ")
				.concat(getStreetAdditional()).concat(" ")
				.concat(getZipcode()).concat(" ")
				.concat(getCity());
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Indique si la company a bien un identifiant
	 */
	public boolean exist(){
		return this.id != -1;
	}

    @Override
    public String toString() {
        // Name on the first line, the full address on the second.
        return getName()+"\n"+getAddress();
    }

	protected void hydrate(JsonParser jsonParser) 
	{
		// A missing id keeps the current value, -1 on a fresh object, so exist() stays false.
		if(jsonParser.getInt("data", "company", "id") != null)
			id = jsonParser.getInt("data", "company", "id");
		
		if(jsonParser.getString("data", "company", "name") != null)
			name = jsonParser.getString("data", "company", "name");
		
		if(jsonParser.getString("data", "company", "address", "street") != null)
			street = jsonParser.getString("data", "company", "address", "street");
		
		if(jsonParser.getString("data", "company", "address", "streetAdditional") != null)
			streetAdditional = jsonParser.getString("data", "company", "address", "streetAdditional");
		
		if(jsonParser.getString("data", "company", "address", "zipcode") != null)
			zipcode = jsonParser.getString("data", "company", "address", "zipcode");
		
		if(jsonParser.getString("data", "company", "address", "city") != null)
			city = jsonParser.getString("data", "company", "address", "city");
	}		
}
