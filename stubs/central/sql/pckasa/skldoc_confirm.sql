-- Marks a delivery note paid at a cash register. Parameters: sklxx, kasaxx, country.
UPDATE skldoch SET ddtyp = 'PCKASA', ddxx = :kasaxx, country = :country
WHERE xx = :sklxx
