ALTER TABLE cloud_preference ADD COLUMN pid VARCHAR(256);
ALTER TABLE cloud_preference ADD COLUMN email VARCHAR(256);
ALTER TABLE cloud_preference ADD COLUMN platform INTEGER DEFAULT -1;
ALTER TABLE cloud_preference ADD COLUMN auto_login BOOLEAN DEFAULT FALSE;
ALTER TABLE device_information ADD COLUMN device_os VARCHAR(256);
ALTER TABLE device_information ADD COLUMN os_version VARCHAR(256);
ALTER TABLE ups_status_record ADD COLUMN DevLoadPct INTEGER;
CREATE TABLE cloud_device_details_status (id INTEGER IDENTITY PRIMARY KEY, bhi INTEGER, bhi_enable BOOLEAN);
