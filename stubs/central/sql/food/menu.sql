-- The menu of one meal on one day (rows without a day hold every day). Sales per dish are not
-- recorded here, so remains are the planned portions. Parameters: canteen, meal, date (DD.MM.YYYY).
SELECT px_code AS "pxCode", px_name AS "pxName",
       CASE WHEN px_required = 'A' THEN TRUE ELSE FALSE END AS "pxRequired",
       cislo AS "number", code AS "code", name AS "name", description AS "description",
       allergens AS "allergens", price_full AS "priceFull", price_subvenced AS "priceSubvenced",
       NVL(portions, 0) AS "remains"
FROM food_menu
WHERE canteen = :canteen AND meal = :meal
  AND (datum IS NULL OR datum = TO_DATE(:date, 'DD.MM.YYYY'))
ORDER BY px_code, cislo
