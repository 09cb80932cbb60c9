-- Marks a message read. Parameters: id, readUser.
UPDATE appeal SET readtime = SYSTIMESTAMP, readuser = :readuser
WHERE id = :id AND readtime IS NULL
