#!/usr/bin/env python3
"""Makes the stand-in listings server's data file (listings.json) and the app's location database
(src/main/assets/searchLocation.mp3, an SQLite file) from the same places, so that every city and
zip code the app suggests has listings. Run from the project's root: python3 stubs/server/make_data.py
"""
import json
import random
import sqlite3
import os

# Austin has more listings than a page holds, so that its results come in two pages.
CITIES = [
    ("Austin", "TX", 30.2672, -97.7431, ["78701", "78704", "78745", "78758"], "512", 30),
    ("Denver", "CO", 39.7392, -104.9903, ["80202", "80205", "80210", "80220"], "303", 12),
    ("Seattle", "WA", 47.6062, -122.3321, ["98101", "98103", "98109", "98122"], "206", 12),
    ("Atlanta", "GA", 33.7490, -84.3880, ["30303", "30308", "30312", "30318"], "404", 12),
]
NAMES = ["Oak Flats", "Maple Court", "Cedar Lofts", "Willow Park", "Birch Place", "Pine Terrace", "Elm Commons",
         "Aspen Ridge", "Juniper House", "Laurel Gardens", "Magnolia Row", "Sycamore Yard", "Hawthorn Square",
         "Poplar Point", "Cypress Landing", "Alder Green"]
TYPES = ["Apartments", "Duplexes and Fourplexes", "Houses and Homes", "Lofts", "Townhouses and Condos"]
AMENITIES = ["Air Conditioning", "Cats Allowed", "Dogs Allowed", "Pets Allowed", "Garage", "Gated Access",
             "Washer/Dryer", "Pets", "Pool"]
BEDS = [("studio", "studio-1"), ("1", "1"), ("1", "1-2"), ("2", "2"), ("2", "2-3"), ("3", "3-4")]
BATHS = ["1", "1-2", "1&frac12;", "2", "2-3"]
LABELS = ["Exterior", "Living Room", "Kitchen", "Bedroom", "Bathroom"]


def make_listings(rng):
    listings = []
    listing_id = 1000
    for city, state, lat, lng, zips, area, count in CITIES:
        for i in range(count):
            listing_id += 1
            low = rng.choice([450, 650, 800, 950, 1150, 1400, 1800, 2300, 2900, 3600, 4500, 5200])
            high = low + rng.choice([0, 150, 300, 600])
            beds_min, beds = rng.choice(BEDS)
            free = i % 8 == 7
            has_phone = i % 5 != 4
            photos = [{"url": "/img/%d/%d/148-99" % (listing_id, n), "label": LABELS[(n - 1) % len(LABELS)]}
                      for n in range(1, 3 + i % 3 + 1)]
            listings.append({
                "listing_id": str(listing_id),
                "title": NAMES[i % len(NAMES)] + (" II" if i >= len(NAMES) else "") + ("<BR>Unit %d" % (i + 1) if i % 4 == 0 else ""),
                "address": "%d %s St" % (100 + 37 * i, ["Main", "Oak", "Lake", "Hill"][i % 4]),
                "city": city, "state": state, "zip": zips[i % len(zips)],
                "latitude": round(lat + rng.uniform(-0.06, 0.06), 5),
                "longitude": round(lng + rng.uniform(-0.06, 0.06), 5),
                "endecaid": "E%d" % listing_id,
                "listingtype": TYPES[i % len(TYPES)],
                "sources": "INFOUSA" if free else "PAID",
                "beds": beds, "baths": BATHS[i % len(BATHS)],
                "photo": photos[0]["url"],
                "rent": "$%d" % low if high == low else "$%d-$%d" % (low, high),
                "seo_path": "/%s/%s/%d" % (state.lower(), city.lower(), listing_id),
                "daterefreshed": "2014-%02d-%02d" % (1 + i % 12, 1 + (i * 7) % 28),
                "partner": {"client": "Acme Rentals"},
                "deposit": "$%d" % (low // 2) if i % 3 else None,
                "desc": "%s: %s in %s, close to shops, parks and transit." % (NAMES[i % len(NAMES)], TYPES[i % len(TYPES)], city),
                "available": "Now" if i % 2 else "2014-09-01",
                "phone": "(%s) 555-01%02d" % (area, i) if has_phone else None,
                "sqft": str(500 + 90 * i) if i % 6 else None,
                "appl_fee": "$%d" % (25 + 5 * (i % 4)),
                "coupon": "",
                "lead_options": {"phone_required": False, "bed_bath": True, "move_date": True, "move_date_calendar": True},
                "amenities": rng.sample(AMENITIES, 3),
                "kitchen": ["Dishwasher", "Refrigerator"][: 1 + i % 2],
                "floor": ["Hardwood", "Carpet"][: 1 + i % 2],
                "rooms": ["Walk-in Closet"],
                "community": ["Fitness Center", "Clubhouse"][: 1 + i % 2],
                "outdoor": ["Balcony"],
                "parking": ["Covered Parking"] if i % 2 else ["Street Parking"],
                "schools": ["%s Elementary" % city],
                "terms": ["12 Month Lease", "6 Month Lease"][: 1 + i % 2],
                "pets": ["Cats Allowed", "Dogs Allowed"] if i % 3 == 0 else [],
                "util": ["Water", "Trash"][: 1 + i % 2],
                "smoke": ["Non-Smoking"],
                "photos": photos,
            })
    return listings


def make_locations(path, listings):
    if os.path.exists(path):
        os.remove(path)
    db = sqlite3.connect(path)
    db.execute("CREATE TABLE ZSEARCHLOCATION (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, Z_OPT INTEGER, ZDETAILEDNAME TEXT,"
               " ZHITCOUNT INTEGER, ZTYPE INTEGER, ZZIP INTEGER, ZPROPERTYCOUNT INTEGER, ZLAT FLOAT, ZLON FLOAT)")
    db.execute("CREATE UNIQUE INDEX ZSEARCHLOCATION_ZDETAILEDNAME ON ZSEARCHLOCATION (ZDETAILEDNAME)")
    for city, state, lat, lng, zips, _, _ in CITIES:
        count = sum(1 for l in listings if l["city"] == city)
        db.execute("INSERT INTO ZSEARCHLOCATION (ZDETAILEDNAME, ZHITCOUNT, ZTYPE, ZZIP, ZPROPERTYCOUNT, ZLAT, ZLON)"
                   " VALUES (?, 0, 1, ?, ?, ?, ?)", ("%s, %s" % (city, state), int(zips[0]), count, lat, lng))
        for zip_code in zips:
            at_zip = [l for l in listings if l["zip"] == zip_code]
            db.execute("INSERT INTO ZSEARCHLOCATION (ZDETAILEDNAME, ZHITCOUNT, ZTYPE, ZZIP, ZPROPERTYCOUNT, ZLAT, ZLON)"
                       " VALUES (?, 0, 3, ?, ?, ?, ?)", (zip_code, int(zip_code), len(at_zip),
                                                          sum(l["latitude"] for l in at_zip) / len(at_zip),
                                                          sum(l["longitude"] for l in at_zip) / len(at_zip)))
    db.commit()
    db.close()


if __name__ == "__main__":
    listings = make_listings(random.Random(2014))
    with open("stubs/server/listings.json", "w") as out:
        out.write("[\n" + ",\n".join(json.dumps(listing) for listing in listings) + "\n]\n")
    make_locations("src/main/assets/searchLocation.mp3", listings)
